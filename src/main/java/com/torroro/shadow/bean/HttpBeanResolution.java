package com.torroro.shadow.bean;

import java.util.List;

/**
 * Resolution choices of a link: the video streams and the separate audio streams, if any.
 */
public class HttpBeanResolution {

    /**
     * Either list is null when the reply leaves it out.
     */
    private List<VideoDTO> video;
    private List<AudioDTO> audio;

    public List<VideoDTO> getVideo() {
        return video;
    }

    public List<AudioDTO> getAudio() {
        return audio;
    }

    /**
     * One video stream: format is its id for downFileTwo, simpleExtension its height, videoOnly
     * true when its sound is a separate audio stream.
     */
    public static class VideoDTO {
        private String format;
        /**
         * Holds a height as text; parse it before comparing sizes.
         */
        private String simpleExtension;
        /**
         * Boxed: null when absent, so compare with Boolean.TRUE rather than unboxing.
         */
        private Boolean videoOnly;
        private String url;

        public String getFormat() {
            return format;
        }

        public String getSimpleExtension() {
            return simpleExtension;
        }

        public Boolean getVideoOnly() {
            return videoOnly;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class AudioDTO {
        private String format;

        public String getFormat() {
            return format;
        }
    }
}
