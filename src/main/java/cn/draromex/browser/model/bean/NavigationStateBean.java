package cn.draromex.browser.model.bean;

/**
 * The user's task states shown on the home tiles, as the navigation-state answer gives them
 * (read with Gson, so the field names are the JSON keys).
 */
public class NavigationStateBean {

    private StatusTask signinTask;
    private ShareTask shareTask;
    private StatusTask achieveTask;
    private ShakeTask shakeTask;
    private Rebate rebate;

    public StatusTask getSigninTask() {
        return signinTask;
    }

    public ShareTask getShareTask() {
        return shareTask;
    }

    public StatusTask getAchieveTask() {
        return achieveTask;
    }

    public ShakeTask getShakeTask() {
        return shakeTask;
    }

    public Rebate getRebate() {
        return rebate;
    }

    /** Sign-in: 0 can claim, 1 claimed. Achievements: 1 in progress, 2 claimable, 3 done. */
    public static class StatusTask {
        private int status;

        public int getStatus() {
            return status;
        }
    }

    public static class ShareTask {
        private int finishcount;
        private int taskcount;

        public int getFinishcount() {
            return finishcount;
        }

        public int getTaskcount() {
            return taskcount;
        }
    }

    /** The red packet: its id, the seconds until it opens and the page (a URL) it opens. */
    public static class ShakeTask {
        private String tid;
        private int time;
        private String action;

        public String getTid() {
            return tid;
        }

        public int getTime() {
            return time;
        }

        public String getAction() {
            return action;
        }
    }

    /** The high-rebate tile: hot 1 shows its badge. */
    public static class Rebate {
        private int hot;

        public int getHot() {
            return hot;
        }
    }
}
