/*
 * Constants shared by the rest of the program. They hold client identification strings for
 * requests to a portal server, path prefixes for the server APIs, numeric codes for menu layouts,
 * server kinds and content types, English menu labels, and message codes for handlers. Interface
 * fields are implicitly public, static and final, so any class can read them by qualified name or
 * by implementing the interface.
 */
package demo;

public interface ConstantUtil {

    /**
     * Already a query fragment with its own '&' separators, so it must be appended as is; encoding
     * it again would turn those separators into literal characters.
     */
    static final String stb_type = "MAG254&hd=1";
    static final String type = "stb&auth_second_step=0&image_version=218&not_valid_token=0&num_banks=2&hw_version=1.11-BD-00&JsHttpRequest=1-xml";

    /**
     * Already percent-encoded (%20 for each space), so it must go into a URL unencoded or the '%'
     * signs would be escaped a second time.
     */
    static final String ver = "ImageDescription:%200.2.18-r17-254;%20ImageDate:%20Mon%20Feb%2020%2015:19:12%20EET%202017;%20PORTAL%20version:%205.3.0;%20API%20Version:%20JS%20API%20version:%20340;%20STB%20API%20version:%20146;%20Player%20Engine%20version:%200x57d";

    static final String UserAgent410 = "Mozilla/5.0 (Linux; Android 6.0.1; MAG410 Build/MHC19J; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/65.0.3318.0 Mobile Safari/537.36";

    /**
     * Header value paired with UserAgent410.
     */
    static final String XUserAgent410 = "Model: emulator_stb; Link: Ethernet";

    /**
     * The trailing space is part of the string and is kept wherever the value is used.
     */
    static final String X_Requested_With = "com.infomir.ministraplayer ";

    /**
     * Each path prefix ends with '?', so query parameters can be appended directly with no further
     * separator.
     */
    static final String urlS = "/server/load.php?";
    static final String urlX = "/portal.php?";

    static final String urlXWithPsd = "/player_api.php?";

    /**
     * Menu layout codes run from 0 to 5, and each name lists the sections that layout includes.
     */
    static final int menu_type_none = 0;
    static final int menu_type_only_live = 1;
    static final int menu_type_live_vod_radio = 2;
    static final int menu_type_live_vod_series_radio = 3;
    static final int menu_type_live_vod = 4;
    static final int menu_type_live_vod_series = 5;

    /**
     * Server kind codes run from 0 to 2.
     */
    static final int server_type_x = 0;
    static final int server_type_s = 1;
    static final int server_type_m = 2;

    /**
     * Content type codes are not contiguous: radio is 0, 4 and 5 are unused, and the list ends at
     * 10. They cannot serve as dense array indexes.
     */
    static final int type_live = 1;
    static final int type_radio = 0;
    static final int type_vod = 2;
    static final int type_tvSeries = 3;
    static final int type_s_vod_tv = 6;
    static final int type_x_vod = 7;
    static final int type_x_tv = 8;
    static final int type_x_vod_psd = 9;
    static final int type_x_tv_psd = 10;

    //menu name
    static final String MenuLiveTV = "Live TV";
    static final String MenuRadio = "Radio";
    static final String MenuVod = "VOD";
    static final String MenuTvSeries = "TV Series";
    static final String MenuSettings = "Settings";
    static final String MenuSchedule = "Schedule";
    static final String MenuRecordings = "Recordings";
    static final String MenuAbout = "About";
    static final String MenuExit = "Exit";
    static final String MenuConnections = "Connections";
    static final String MenuConnectionsMag = "Servers";
    static final String MenuRefresh = "Refresh";

    /**
     * A status code that is separate from the handler message codes below.
     */
    static final int EPG_LOADING = 0;

    static final int DOWNLOAD_WRONG = 4;

    //handler msg
    static final int ADD_GROUP_SHORT_EPG_DATA_TO_LIST = 41;
    /**
     * Message codes are not unique. LOGIN_SUCCESS and PLAY_ERROR are both 5, CREAK_TV_LINK and
     * DOWNLOAD_WRONG are both 4, and 12, 15, 16 and 31 also repeat. Java rejects two equal case
     * labels in one switch, so check any new code against every value here.
     */
    static final int LOGIN_SUCCESS = 5;
    static final int SINGLE_EPG_SUB_LIST_UPDATE_DISPLAY = 2;
    static final int CREAK_TV_LINK2 = 57;
    static final int SHORT_EPG_DISPLAY = 12;
    static final int UPDATE_DOWNLOAD_PROGRESS_BAR = 6;
    static final int PLAY_TV_DIRECTLY = 46;
    static final int CREAK_TV_LINK = 4;
    static final int PLAY_TV_RECORDING = 43;
    static final int START_LOGIN_SERVER = 7;
    static final int PLAY_TV_EXO = 3;
    static final int PLAY_TV_IJK = 35;
    static final int PLAY_TV_RE_BACK = 15;
    static final int PLAY_TV_AGAIN = 16;
    static final int PLAY_ERROR = 5;
    static final int PLAY_TV_MAP = 56;
    static final int INFO_NO_RADIO = 31;
    static final int INIT_VIEW = 11;
    static final int FIND_CHANNEL = 32;
    static final int HAND_SHARK_FAIL = 12;
    static final int GET_PROFILE_FAIL = 13;
    static final int LIVE_INIT_FAIL = 14;
    static final int LIVE_SORT_FAIL = 15;
    static final int GET_ACCOUNT_INFO_FAIL = 16;

    static final int UPDATE_VIEW = 33;
    static final int UPDATE_NET_ICON = 34;
    static final int CREAK_LINK_PLAY_WITH_IJK = 36;
    static final int MESSAGE_DIALOG_DISPLAY = 37;

    static final int MESSAGE_THREAD = 38;
    static final int SET_LOG_THREAD = 39;

    static final int UPDATE_HISTORY_CHANNEL_LIST_VIEW = 54;

    static final int SET_DISPLAY_TV_NUMBER = 30;
    static final int GIRD_EPG_INIT_DISPLAY = 21;

    static final int RECORD_TIME_ADD = 44;

    static final int OPEN_PIN_DIALOG = 55;

    static final int MAKE_SORT_AND_TV_LIST = 31;

    static final int RECORD_TIME_DEL = 45;

    static final int VIDEO_ERROR = 47;

    static final int SINGLE_EPG_DISPLAY = 52;

    static final int GROUP_MANGER_LIST_UPDATE_DISPLAY = 50;

    static final int GIRD_EPG_READ_CHANNEL = 22;

    static final int GIRD_EPG_ADD_CHANNEL_EVENT = 23;

    static final int GIRD_EPG_UPDATE_UI_TO_MOVE_POSITION = 29;
    static final int GIRD_EPG_UPDATE_UI = 26;
    static final int GIRD_EPG_UPDATE_UI_TO_NOW = 28;

    static final int ADD_ONE_SHORT_EPG_DATA_TO_LIST = 42;

    static final int UPDATE_CHANNEL_LIST_VIEW = 27;

    static final int READ_SERVER_VERSION_FAIL = 9;

    static final int UPDATE_SINGLE_EPG_SUBLIST = 53;

    static final int TIME_UPDATE_GROUP_SHORT_EPG = 49;

    /**
     * 64 is the highest code in this interface.
     */
    static final int UPDATE_VIEW_FROM_GROUP_MANGER_NO_SAVE = 64;

}
