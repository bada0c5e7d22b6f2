/*
 * Holds the server root and relative endpoint paths for camera and project requests, the root of
 * the web app loaded in the page, a capture download path and an update page address.
 */
package com.dalvoza.itbgp.common;

public class BaseUrl {

    /**
     * BASE_URL ends with a slash and the endpoint paths below start with one, while CAPTURE_URL
     * does not; code that joins them must account for the separator.
     */
    public static final String BASE_URL = "http://203.0.113.10:8080/";

    //动态获取授权码
    public static final String YS_ACCESS_TOKEN = "/itbgp/videoDev/getYSAccessToken";

    //获取摄像头判断信息
    public static final String GET_CAMERA_URL = "/itbgp/videoDev/getCameraInfoVideoUrl";

    public static final String GET_PROJECT_CAMERA_LIST = "/itbgp/project/getProjectRegionsCameraInfoList";


    //获取摄像头的抓拍地址
    public static final String GET_CAPTURE_URL = "/itbgp/videoDev/getCameraInfoCaptureUrl";

    //获取摄像头的回看地址
    public static final String GET_PLAY_BACK_URL = "/itbgp/videoDev/getCameraInfoPlaybackUrl";

    //控制摄像头
    public static final String CONTROL_CAMERA = "/itbgp/videoDev/cameraControlling";

    //地址的拼接
    public static final String BASE_URL_OUTER = "http://203.0.113.10:8080/ITBGPAPP/#/";


    //抓拍的图片
    public static final String CAPTURE_URL="itbgp/project/downloadCameraCapture?cameraIndexCode=";

    public static final String URL_UPDATE = "https://m.appstore.example/#/details/10000020N";

    //h5请求参数常量
    public static final String H5_HOME = "qybapp";

}
