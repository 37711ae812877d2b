/*
 * Names, values and codes used to build and read SOAP messages for the WIPE exchange. It holds
 * element and field names, namespace prefixes with their URIs, and SOAP type and method names. It
 * also holds fixed request values such as the locale, client identifiers and WIPE version, the XML
 * Content-Type header, and integer result codes grouped into ranges.
 */
package jp.co.elsadex.postcard.net;

/**
 * WIPE通信クラス用の定数類
 */
public interface WIPEIConstants {
    /**
     * The keys from here down to NAME are element or field names. VALUE and
     * ADDITIONAL_PARAMS_VALUE share the text "value", and NAME and ADDITIONAL_PARAMS_NAME share
     * "name", so either constant of a pair matches the same element.
     */
    String OP_ID = "opID";
    String SESSION_ID = "sessionID";
    String STATUS = "status";
    String ERROR_CODE = "errorCode";
    String CLIENT_NAME = "clientName";
    String CLIENT_VERSION = "clientVersion";
    String WIPE_VERSION = "wipeVersion";
    String LOCALE_ID = "localeID";
    String CLIENT_ID = "clientID";
    String ADDITIONAL_PARAMS = "additionalParams";
    String ADDITIONAL_PARAMS_NAME = "name";
    String ADDITIONAL_PARAMS_VALUE = "value";
    /**
     * The comma-separated lists for these two keys are SUPPORTED_FUNCTION_TYPES_VALUE and
     * SUPPORTED_PARAMETER_TYPES_VALUE further down.
     */
    String SUPPORTED_FUNCTION_TYPES = "SUPPORTED_FUNCTION_TYPES";
    String SUPPORTED_PARAMETER_TYPES = "SUPPORTED_PARAMETER_TYPES";
    String META_DATA = "metaData";
    String META_TYPE = "metaType";
    String FILTER_TYPE = "filterType";
    String TITLE = "title";
    String VALUE = "value";
    String DESCRIPTION = "description";
    String ITEM_DATA_FILTERS = "itemDataFilters";
    String ITEM_ID = "itemId";
    String PARENT_ITEM_ID = "parentItemId";
    String ITEM_TYPE = "itemType";
    String ITEM = "item";
    String ITEMS = "items";
    String HIRES_FILES = "hiResFiles";
    String URL = "url";
    String DISPLAY_NAME = "displayName";
    String DISPLAY_DESCRIPTION = "displayDescription";
    String PREFERRED = "preferred";
    String FUNCTION_TO_PERFORM = "functionToPerform";
    String FUNCTION_TYPE = "functionType";
    String REQUIRED = "required";
    String PARAMETERS = "parameters";
    String PARAMETER_TYPE = "parameterType";
    String PREDEFINED_VALUES = "predefinedValues";
    String USER_VALUES = "userValues";
    String NAME = "name";
    // SOAP用
    String NS_NS1 = "ns1";
    /**
     * Each prefix goes with the URI constant after it: NS_NS1 with NS_NS1_URI, NS_SOAPENV with
     * NS_SOAPENV_URI, and NS_XSI with NS_XMLSCHEMA_INSTANCE.
     */
    String NS_SOAPENV = "soapenv";
    String NS_NS1_URI = "http://ips.iplabs.de/types";
    /**
     * This is the standard SOAP 1.1 envelope namespace, and the soapenv prefix is bound to it.
     */
    String NS_SOAPENV_URI = "http://schemas.xmlsoap.org/soap/envelope/";
    String NS_XSI = "xsi";
    String NS_XMLSCHEMA_INSTANCE = "http://www.w3.org/2001/XMLSchema-instance";
    // SOAP Type
    String TSESSION_1 = "TSession_1";
    /**
     * Every type value ends in "_1". TGET_ITEM_DATA and TGET_HIRES_FILE_DATA leave the suffix out
     * of their constant names only, not their values.
     */
    String TUSER_1 = "TUser_1";
    String TCREATE_ITEM_1 = "TCreateItem_1";
    String TGET_ITEM_DATA = "TGetItemData_1";
    String TGET_HIRES_FILE_DATA = "TGetHiResFileData_1";
    String TPERFORM_FUNCTION_1 = "TPerformFunction_1";
    String TGET_ITEM_CONTENT_1 = "TGetItemContent_1";
    // SOAP Method
    String START_SESSION = "startSession";
    String CLOSE_SESSION = "closeSession";
    String LOGIN = "login";
    String PASSWORD = "password";
    String SO_CREATE_ITEM = "soCreateItem";
    String SO_GET_ITEM_DATA = "soGetItemData";
    String SO_GET_HIRES_FILE_DATA = "soGetHiResFileData";
    String SO_PERFORM_FUNCTION = "soPerformFunction";
    String SO_GET_ITEM_CONTENT = "soGetItemContent";
    String ENVELOPE = "Envelope";
    String BODY = "Body";
    String EMAIL_ADDRESS = "EMailAddress";
    String CLIENT_ID_VALUE = "YOUR_CLIENT_ID";
    String LOCALE_ID_VALUE = "ja_JP";
    String OP_ID_VALUE = "YOUR_OP_ID";
    /**
     * OP_ID_VALUE and FF_OP_ID_VALUE hold the same text, so either constant yields the same opID.
     */
    String FF_OP_ID_VALUE = "YOUR_OP_ID";

    /** Content-Typeヘッダ(XML形式) */
    String CONTENT_TYPE_XML = "text/xml;charset=\"utf-8\"";
    /**
     * Each list is a single string separated by a comma and a space, not an array of values.
     */
    String SUPPORTED_FUNCTION_TYPES_VALUE = "IPS_FUNCTION, HTTP_POST, HTTP_GET, HTTP_MULTIPART";
    String SUPPORTED_PARAMETER_TYPES_VALUE = "TEXT, SINGLE_SELECTION_LIST, MULTI_SELECTION_LIST, PASSWORD, RADIO, CHECK, BROWSER_LINK, HIDDEN_PARAM, FILE_UPLOAD, ITEM_TARGET, IMAGE_CHOOSER, IMAGE_URL, CONFIRMATION_TEXT, SORT_CONTENT";
    String WIPE_VERSION_VALUE = "1.2";
    String ALBUM = "ALBUM";
    /**
     * Zero means success, and every result code below it is nonzero.
     */
    int NO_ERROR = 0;

    /**
     * The codes fall in separate ranges. 3 and 5 are session faults, and 100–105 are login and
     * empty-album outcomes, with no 102. 5001–5003 cover album, item-data and hi-res file
     * failures, and 5999 catches all others.
     */
    int ERROR_WIPE_NOT_LOGIN = 100;
    int WARN_WIPE_ALREADY_LOGINED = 101;
    int WARN_WIPE_LOGIN_FAILED = 103;
    int WARN_WIPE_LOGIN_INVALID_ACCOUNT = 104;
    int WARN_EMPTY_NEW_ALBUM = 105;
    int ERROR_WIPE_INVALID_SESSION_ID = 3;
    int  ERROR_WIPE_SESSION_CLOSED = 5;
    int ERROR_WIPE_OTHER = 5999;
    int ERROR_WIPE_CANNOT_CREATE_ALBUM = 5001;
    int ERROR_WIPE_CANNOT_GET_ITEM_DATA = 5002;
    int ERROR_WIPE_CANNOT_GET_HIRES_FILE_DATA = 5003;
}
