/*
 * Integer codes for errors, warnings and the exit confirmation. 9000 is for a lost network, 91xx
 * for HTTP status and no-response failures, and 92xx for login, selection and storage warnings.
 * 98xx covers upload, album, image, login check, logout and exit outcomes.
 */
package jp.co.elsadex.postcard.constants;

/**
 * エラーコード
 */
public interface ErrorCodeIConstants {
    /**
     * The case where the server answered with a rejected status; 9101 is the case where it never
     * answered.
     */
    int ERROR_INVALID_HTTP_STATUS = 9100;

    int ERROR_SERVER_NOT_RESPONDED = 9101;

    /** 未ログイン時 */
    int WARN_NOT_LOGINED = 9201;

    /** 選択枚数オーバー時 */
    int WARN_OVER_SELECT = 9202;

    /** 保存容量超過時 */
    int WARN_OVER_STRORAGE_CAPACITY = 9203;

    /** ネットワークが切断された時 */
    int ERROR_NETWORK_DISCONNECTED = 9000;

    /** 確認回線接続 */
    int ERROR_CONNECT_INTERNET = 9823;

    /**
     * Sits between ERROR_LOGOUT 9820 and ERROR_EXIT 9822 in the 982x block.
     */
    int ERROR_CHECK_USER_AUTH = 9821;
    /**
     * 未ログイン時のフォトアップロード処理
     */
    int WARN_NOT_LOGIN_ON_UPLOAD = 9802;

    /** ログアウトエラー */
    int ERROR_LOGOUT = 9820;

    /**
     * This code is separate from CONFIRM_EXIT 9887, which marks the user choosing exit in the
     * confirmation dialog.
     */
    int ERROR_EXIT = 9822;
    /**
     * ログアウト時のフォトアップロード処理
     */
    int WARN_NOT_LOGOUT_ON_UPLOAD = 9803;

    /**
     * フォトアップロード処理停止
     */
    int WARN_STOP_UPLOAD = 9804;

    /**
     * アップロード先のアルバムがないエラー
     */
    int WARN_NO_ALBUM = 9805;

    /**
     * アルバム情報（アルバム自体の情報）が一切ないエラー
     */
    int WARN_NO_ALBUM_INFO = 9806;

    /**
     * アルバムに含まれるイメージ情報がないエラー
     */
    int WARN_NO_ALBUM_IMAGE_INFO = 9807;

    /**
     * イメージ情報が到着しなかったエラー
     */
    int WARN_NO_IMAGE_INFO = 9809;

    /**
     * アプリ終了確認ダイアログにてアプリ終了を選択した場合
     */
    int CONFIRM_EXIT = 9887;
}
