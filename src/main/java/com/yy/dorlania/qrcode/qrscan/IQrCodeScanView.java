package com.yy.dorlania.qrcode.qrscan;

import android.content.Context;

import com.yy.mobile.framework.mvp.MvpView;

public interface IQrCodeScanView extends MvpView {

    /**
     * 扫描结果
     */
    int CODE_CAMERA_FAILED = -1; //摄像头失败
    int CODE_SUCCESS = 0; // cmd 处理成功
    int CODE_TOAST_RESULT = 1; // 返回结果为服务器定义的msg
    int CODE_RESERVED_TWO = 2;
    int CODE_INVALID_COLOR = 3; // 识别出的二维码不是秒颜二维码
    int CODE_NETWORK_ERROR = 4; // 请求失败
    /**
     * Also used as the request code for the login activity, so onActivityResult can recognize that
     * result.
     */
    int CODE_LOGIN_QRCODE = 1001; //登录二维码
    /**
     * Has the value 1, like CODE_TOAST_RESULT. One is an activity request code and the other a
     * scan result, so they must not be compared across.
     */
    int REQUEST_CODE_QRCODE_PIC = 1; //选择图片识别的请求码

    /**
     * Toast漂浮消息
     *
     * @param msg
     */
    void showMessage(String msg);

    /**
     * 获得上下文对象
     *
     * @return
     */
    Context getContext();

    /**
     * 关闭进度对话框
     */
    void dismissProgress();

    /**
     * 扫描结果响应
     * <p>
     * CODE_SUCCESS = 0;
     * CODE_TOAST_RESULT = 1;
     * CODE_RESERVED_TWO = 2;
     * CODE_INVALID_COLOR = 3;
     * CODE_NETWORK_ERROR = 4;
     */
    void onScanResult(int code, String... args);

    /**
     * 显示进度对话框
     */
    void showProgress();

}
