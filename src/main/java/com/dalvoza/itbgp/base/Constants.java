/*
 * Shared names and codes for the web page bridge: JSON key names, the action and parameter names a
 * page sends, status codes returned to the page, activity request codes, and the numeric photo and
 * gallery types read from a request's data.
 */
package com.dalvoza.itbgp.base;

public class Constants {

    public static final String KEY_ACCESS_TOKEN = "key_access_token";
    public static final String JSON_KEY_STATUS = "status";
    public static final String JSON_KEY_QR_CODE_DATA = "qrCodeData";
    public static final String JSON_KEY_IMAGE_DATA = "imageData";

    public static final String H5_PARAM_ID = "id";
    public static final String H5_PARAM_ACTION = "action";
    public static final String H5_PARAM_DATA = "data";
    public static final String H5_PARAM_USER_DATA = "userData";

    public static final String H5_ACTION_TAKE_PHOTO = "takePhoto";
    public static final String H5_ACTION_SCAN_QR_CODE = "scanQrCode";
    public static final String H5_ACTION_FACE_CAPTURE = "faceCapture";
    public static final String H5_ACTION_SELECT_PHOTO_FROM_GALLERY = "selectPhotoFromGallery";

    //返回h5对应的状态
    public final static Integer H5_RESPONSE_SUCCEED = 10000;
    /**
     * These codes are boxed Integer objects, so compare them with equals; == on two boxed values
     * compares references.
     */
    public final static Integer H5_RESPONSE_CANCEL = 10001;
    public final static Integer H5_RESPONSE_SKIP = 10002;
    public final static Integer H5_RESPONSE_FAILED = 20000;
    public static final int ACTIVITY_RESULT_SKIP = 2;

    //拍照和选择图片请求码
    public static final int REQUEST_CODE_CAMERA = 1;
    /**
     * Image picks started by selectLocalAlbum and by the gallery action both use this code.
     */
    public static final int REQUEST_CODE_ALBUM = 2;
    public static final int REQUEST_CODE_QR_CODE_SCAN = 3;
    public static final int REQUEST_CODE_QR_CODE_ALBUM = 4;
    public static final int REQUEST_CODE_TAKE_PICTURE = 5;

    //拍照的类型
    public static final int PHOTO_TYPE_FACE_CAPTURE = 1;
    //照片类型 - 身份证反面
    public static final int PHOTO_TYPE_ID_CARD_BACK = 3;
    /**
     * Photo types are matched against the integer "type" in a takePhoto request; the card types
     * below are what the camera page is given instead.
     */
    public static final int PHOTO_TYPE_ID_CARD_FRONT = 2;
    public static final int PHOTO_TYPE_ORIGIN = 4;

    //JSBridge type类型
    public static final int TYPE_SELECT_GALLERY_ORIGIN = 1;
    /**
     * Shares the value 1 with TYPE_SELECT_GALLERY_ORIGIN; the two are read in separate branches of
     * commitAction and never compared with each other.
     */
    public static final int TYPE_ID_CARD_FRONT = 1;
    public static final int TYPE_ID_CARD_BACK = 2;

}
