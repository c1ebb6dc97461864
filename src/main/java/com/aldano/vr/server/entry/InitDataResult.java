/*
 * Models the startup reply: data wraps an InitData, which holds a single Service of server address
 * strings. Service is nested directly in InitDataResult rather than in InitData, so it is
 * referenced as InitDataResult.Service.
 */
package com.aldano.vr.server.entry;

public class InitDataResult extends ResponseResult{


    private InitData data;

    public InitData getData() {
        return data;
    }

    public void setData(InitData data) {
        this.data = data;
    }

    public static class InitData {
        private Service service;

        public Service getService() {
            return service;
        }

        public void setService(Service service) {
            this.service = service;
        }
    }

    public static class Service {
        /**
         * All five values are plain strings with no default, so any that are never set read as
         * null.
         */
        private String pic_service;
        private String service_ip;
        private String qiniu_video_play_url;
        private String qiniu_video_download_url;
        private String qiniu_pic_service;

        public String getQiniu_pic_service() {
            return qiniu_pic_service;
        }

        public void setQiniu_pic_service(String qiniu_pic_service) {
            this.qiniu_pic_service = qiniu_pic_service;
        }

        public String getPic_service() {
            return pic_service;
        }

        public void setPic_service(String pic_service) {
            this.pic_service = pic_service;
        }

        public String getService_ip() {
            return service_ip;
        }

        public void setService_ip(String service_ip) {
            this.service_ip = service_ip;
        }

        public String getQiniu_video_play_url() {
            return qiniu_video_play_url;
        }

        public void setQiniu_video_play_url(String qiniu_video_play_url) {
            this.qiniu_video_play_url = qiniu_video_play_url;
        }

        public String getQiniu_video_download_url() {
            return qiniu_video_download_url;
        }

        public void setQiniu_video_download_url(String qiniu_video_download_url) {
            this.qiniu_video_download_url = qiniu_video_download_url;
        }
    }
}
