package standin;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend stand-in's link analysis, a plain stand-in (the real one needs the sites themselves):
 * it takes the http(s) addresses in the pasted text; an address whose path ends in a picture,
 * video or audio extension is that file, any other is a page that it fetches, taking the media
 * addresses in its HTML.
 */
class Links {
    private static final Pattern ADDRESS = Pattern.compile("https?://[^\\s\"'<>，。]+");
    private static final Pattern REFERENCE = Pattern.compile("(?:src|href)\\s*=\\s*[\"']([^\"']+)[\"']");
    final List<String> pictures = new ArrayList<>(), videos = new ArrayList<>(), audios = new ArrayList<>();

    Links(String text) {
        Matcher address = ADDRESS.matcher(text);
        while (address.find()) {
            String url = address.group();
            if (!sort(url)) {
                try {
                    String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
                    Matcher reference = REFERENCE.matcher(page);
                    while (reference.find()) sort(new URL(new URL(url), reference.group(1)).toString());
                } catch (IOException e) {
                    Backend.log("could not fetch " + url + ": " + e);
                }
            }
        }
    }

    /** Files the address under its kind; false when it is no media file. */
    private boolean sort(String url) {
        String path = url.replaceAll("[?#].*", "").toLowerCase();
        String extension = path.substring(path.lastIndexOf('.') + 1);
        List<String> kind = extension.matches("jpe?g|png|gif|webp") ? pictures
                : extension.matches("mp4|mov|m4v|webm") ? videos : extension.matches("m4a|mp3|aac") ? audios : null;
        if (kind != null && !kind.contains(url)) kind.add(url);
        return kind != null;
    }

    /** The video's height, taken from its file name ("clip_720.mp4" gives 720); empty when none. */
    static String height(String url) {
        Matcher number = Pattern.compile("(\\d{3,4})p?\\.\\w+$").matcher(url.replaceAll("[?#].*", ""));
        return number.find() ? number.group(1) : "";
    }
}
