package cn.draromex.browser.model.bean;

/**
 * The state of the home page's task tiles, as the server reports it for the user: sign-in,
 * share (forward) task, achievement, red-packet (shake) task and the high-rebate badge.
 */
public class NavigationStateBean {

    private SigninTask signinTask;
    private ShareTask shareTask;
    private AchieveTask achieveTask;
    private ShakeTask shakeTask;
    private Rebate rebate;

    public SigninTask getSigninTask() {
        return signinTask;
    }

    public void setSigninTask(SigninTask signinTask) {
        this.signinTask = signinTask;
    }

    public ShareTask getShareTask() {
        return shareTask;
    }

    public void setShareTask(ShareTask shareTask) {
        this.shareTask = shareTask;
    }

    public AchieveTask getAchieveTask() {
        return achieveTask;
    }

    public void setAchieveTask(AchieveTask achieveTask) {
        this.achieveTask = achieveTask;
    }

    public ShakeTask getShakeTask() {
        return shakeTask;
    }

    public void setShakeTask(ShakeTask shakeTask) {
        this.shakeTask = shakeTask;
    }

    public Rebate getRebate() {
        return rebate;
    }

    public void setRebate(Rebate rebate) {
        this.rebate = rebate;
    }

    /** status 0: the day's reward can be claimed, 1: claimed. */
    public static class SigninTask {
        private int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /** Forwards done today out of the day's count. */
    public static class ShareTask {
        private int finishcount;
        private int taskcount;

        public int getFinishcount() {
            return finishcount;
        }

        public void setFinishcount(int finishcount) {
            this.finishcount = finishcount;
        }

        public int getTaskcount() {
            return taskcount;
        }

        public void setTaskcount(int taskcount) {
            this.taskcount = taskcount;
        }
    }

    /** status 1: in progress, 2: reward can be claimed, 3: done. */
    public static class AchieveTask {
        private int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /** The red-packet task: its id, the seconds left, and the page (URL) that opens it. */
    public static class ShakeTask {
        private String tid;
        private int time;
        private String action;

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }
    }

    /** hot 1 shows the badge on the high-rebate tile. */
    public static class Rebate {
        private int hot;

        public int getHot() {
            return hot;
        }

        public void setHot(int hot) {
            this.hot = hot;
        }
    }
}
