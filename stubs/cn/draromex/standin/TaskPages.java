/*
 * Stand-in for the task centre's web side, which can't be had: the task pages MissionActivity and
 * AppDetailActivity open and the KSdk dig job's page (the HTML files under pages/, each calling the
 * app's JS bridges), with the values of the request filled in ({user_id}, {phonedid}, ...); the
 * novel service's page; the image uploads of the task pages and app tasks (kept per user); and the
 * APKs the pages and the app wall's ads offer (/apk/*).
 */
package cn.draromex.standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaskPages {

    static final File PAGES = new File("stubs/cn/draromex/standin/pages");

    /** The uploads received, one line each: "path userid name=value ...". */
    public static final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());

    public static void register(StandInServer server) throws IOException {
        for (String page : list(PAGES, "")) {
            if (page.startsWith("/novel/")) {
                server.route("novel.example", page.substring("/novel".length()), TaskPages::page);
            } else {
                server.route("*", page, TaskPages::page);
            }
        }
        server.route("api.taskcenter.example", "/api/UploadImage.ashx", TaskPages::upload);
        server.route("api.app-portal.example", "/api/UploadPic.ashx", TaskPages::upload);
        server.route("*", "/apk/*", TaskPages::apk);
    }

    private static List<String> list(File dir, String prefix) {
        List<String> pages = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                String path = prefix + "/" + file.getName();
                if (file.isDirectory()) {
                    pages.addAll(list(file, path));
                } else {
                    pages.add(path);
                }
            }
        }
        return pages;
    }

    private static StandInServer.Reply page(StandInServer.Call call) throws IOException {
        String path = call.host.equals("novel.example") ? "/novel" + call.path : call.path;
        String html = new String(Files.readAllBytes(new File(PAGES, path).toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\\{([a-z_]+)\\}").matcher(html);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String value = call.param(m.group(1));
            m.appendReplacement(out, Matcher.quoteReplacement(escape(value == null ? "" : value)));
        }
        m.appendTail(out);
        return StandInServer.Reply.html(out.toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }

    /** A multipart upload with a file part: kept, answered Result 1; without one, Result 0. */
    private static StandInServer.Reply upload(StandInServer.Call call) {
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        Matcher part = Pattern.compile("name=\"([^\"]+)\"(?:; filename=\"([^\"]*)\")?\r\n(?:[^\r\n]+\r\n)*\r\n([^\r]*)").matcher(body);
        StringBuilder line = new StringBuilder(call.path);
        boolean file = false;
        while (part.find()) {
            if (part.group(2) != null) {
                file = true;
                line.append(' ').append(part.group(1)).append('=').append(part.group(2));
            } else {
                line.append(' ').append(part.group(1)).append('=').append(part.group(3));
            }
        }
        if (!file) {
            return StandInServer.Reply.json("{\"Result\":0,\"Message\":\"没有图片\"}");
        }
        uploads.add(line.toString());
        return StandInServer.Reply.json("{\"Result\":1,\"Message\":\"上传成功\"}");
    }

    /** An APK-named download: a small zip with a manifest entry. */
    private static StandInServer.Reply apk(StandInServer.Call call) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"" + call.path + "\"/>").getBytes(StandardCharsets.UTF_8));
        }
        return new StandInServer.Reply(200, "application/vnd.android.package-archive", bytes.toByteArray());
    }
}
