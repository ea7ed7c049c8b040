/*
 * Holds the addresses of the server endpoints this library calls, plus a few fixed category and
 * sub IDs. Each URL is a static final string built when the class is first loaded, by joining a
 * fixed path onto a base address from the UrlHelper singleton. Most URLs use getApiDomainUrl(),
 * the exam URLs use getKaoshiAddress() and one uses getCoursewareAddress(). Because static finals
 * are set only once, whatever base UrlHelper returns at class-load time stays fixed for the life
 * of the process, and later changes to the domain are not picked up here.
 */
package net.ixleria.mobilelibrary.protocol;

import net.ixleria.mobilelibrary.utils.UrlHelper;

/**
 * Holds only static constants and no instance state. The URL fields are set in the order written,
 * and each one calls UrlHelper.getInstance() again.
 */
public class APIProtocol {

    /**
     * Kept as a string rather than an int, like the category and sub IDs further down.
     */
    public static final String PLATFORM = "1";

    /**
     * The only complete literal address in this class. It does not go through UrlHelper, so a
     * change to the API domain leaves this value exactly as written.
     */
    public static final String URL_APP_UPDATE = "http://app.vendor.example/zhuanti/lib";

    public static final String URL_GET_PRODUCT_LIST = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/get_orderproductlist/v2";    // 图书馆产品列表
    public static final String URL_GET_LIBRARY_INFO = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/get_librarydto/v2";  // 获取图书馆信息接口
    public static final String URL_GETLIBRARY_INFO_BY_SID = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/getlibrarybyuserid/v2";  // 根据用户id获取图书馆

    public static final String URL_GET_USERS_SUBSCRIPTION = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/get_subscribeproductlist/v2";    // 获取用户已订阅的产品列表
    public static final String URL_ADD_SUBSCRIPTION = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/insertusertakeproduct/v2";    // 添加订阅
    public static final String URL_DELETE_SUBSCRIPTION = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/deleteusertakeproduct/v2"; // 删除订阅

    public static final String URL_GET_RECORD = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/get_learnrecord_list/v2";    // 获取用户已学习的产品列表
    public static final String URL_ADD_RECORD = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/insert_userlearnrecord/v2"; // 添加学习记录
    public static final String URL_DELETE_RECORD = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/delete_userlearnrecord/v2"; // 删除记录

    public static final String URL_GET_KNOWLEDGE_LIST = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/getknowledgelist/v2";   // 获取产品中的知识点列表

    /**
     * Paths under /taids share the same API domain as the /etrain ones; only the path prefix
     * differs.
     */
    public static final String URL_GET_SPOKEN_DATA = UrlHelper.getInstance().getApiDomainUrl() + "/taids/get_spokencontent";  // 获取练口语知识点内容
    public static final String URL_ADD_COLLECTION = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/insert_usercollection/v2";    // 收藏视频
    public static final String URL_CANCEL_COLLECTION = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/delete_collection/v2";     // 取消收藏
    public static final String URL_GET_COLLECTION_LIST = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/get_collection/v3";      // 获取已收藏的视频列表
    public static final String URL_PLAY_VEDIO = UrlHelper.getInstance().getApiDomainUrl() + "/product/play_video";                      // 播放视频
    public static final String URL_UPDATE = UrlHelper.getInstance().getApiDomainUrl() + "/app/latest_ver";                              //版本更新

    public static final String URL_GET_VERIFY_CODE = UrlHelper.getInstance().getApiDomainUrl() + "/common/send_vcode";                  //获取验证码
    public static final String URL_SUBMIT_VERIFY_CODE = UrlHelper.getInstance().getApiDomainUrl() + "/common/verify_code";              //upload验证码
    public static final String URL_SET_NEW_PASSWORD = UrlHelper.getInstance().getApiDomainUrl() + "/findpwd/basemobile"; //设置新密码


    public static final String URL_PUBLIC_LOGIN = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/baseloginlibrary/v2"; //公共登陆
    public static final String URL_LOGIN = UrlHelper.getInstance().getApiDomainUrl() + "/common/baselogin";  // 登陆
    public static final String URL_LOGOUT = UrlHelper.getInstance().getApiDomainUrl() + "/common/logout";  // 注销
    public static final String URL_IS_USERNAME_EXIST = UrlHelper.getInstance().getApiDomainUrl() + "/common/username_exist"; // 判断用户名是否存在
    public static final String URL_IS_EMAIL_EXIST = UrlHelper.getInstance().getApiDomainUrl() + "/common/email_exist"; // 判断email是否存在

    public static final String URL_REGIST_MOBILE = UrlHelper.getInstance().getApiDomainUrl() + "/common/base/mobile/register/lib/v1";  // 注册手机号
    public static final String URL_REGIST_EMAIL = UrlHelper.getInstance().getApiDomainUrl() + "/common/baseregist/lib/v1"; // 注册邮箱

    /**
     * Its path differs from URL_ADD_COLLECTION's only by the suffix one before /v2, and it is
     * built from the same API domain.
     */
    public static final String URL_ADD_SINGLE_COLLECTION = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/insert_usercollectionone/v2";

    public static final String URL_GET_FILTER_CATEGORY = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/get_screen/v2"; //获取过滤条件
    public static final String URL_GET_MY_WRONG_QUESTION = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/geterrorbook/v2"; //获取我的错题列表
    public static final String URL_DEL_MY_WRONG_QUESTION = UrlHelper.getInstance().getApiDomainUrl() + "/taids/deletewrong"; //删除我的错题


    /**
     * These three take their base from getKaoshiAddress() instead of the API domain, so exam
     * requests can go to a different host from the rest of the URLs here.
     */
    public static final String URL_EXAM_KNOLEDGE = UrlHelper.getInstance().getKaoshiAddress() + "/testProcess/jsondata";  //考试接口地址
    public static final String URL_RECORD_KNOLEDGE = UrlHelper.getInstance().getKaoshiAddress() + "/testProcess/tr";  //成绩上报接口地址
    public static final String URL_WRONG_KNOLEDGE = UrlHelper.getInstance().getKaoshiAddress() + "/errorNote/meeqs";  // 错题上传接口

    public static final String URL_COURSEWARE_UPDATE = UrlHelper.getInstance().getApiDomainUrl() + "/taids/courseware_version";     // 获取录音组件版本号
    /**
     * Built from getCoursewareAddress() and, unlike every other URL here, it ends with a slash, so
     * text appended to it follows directly without adding a separator.
     */
    public static final String URL_COURSEWARE_DOWN = UrlHelper.getInstance().getCoursewareAddress() + "/listen/html/app/";                 // 获取录音组件下载地址


    /**
     * The category IDs are fixed strings built from no base address, so they stay the same
     * whatever UrlHelper returns.
     */
    public static final String CATEGORY_ID_SPKT = "723";    // 视频课堂
    public static final String CATEGORY_ID_YPKT = "1245";   // 音频课堂
    public static final String CATEGORY_ID_QWTT = "1244";
    public static final String CATEGORY_ID_SYYD = "721";
    public static final String CATEGORY_ID_YDXL = "722";
    public static final String CATEGORY_ID_ZSTK = "1246";
    /**
     * The three sub IDs are also fixed strings. Their numbers do not follow the order of the
     * durations in the comments: three minutes is 729, five is 730 and eight is 731.
     */
    public static final String SUB_ID_FIVE_MIN = "730";     // 五分钟
    public static final String SUB_ID_THREE_MIN = "729"; // 三分钟
    public static final String SUB_ID_EIGHT_MIN = "731";     // 八分钟

    public static final String URL_GET_CATEGORY_LIST = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/getlibrarycate/v2"; //获取产品类别列表
    public static final String URL_GET_RECOMMEN_PRODUCT_LIST = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/getrecommenlist/v2"; //获取推荐课程列表

    public static final String URL_IS_LIBEXPIRE_ = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/getislibexpire/v2"; // 图书馆是否过期
    public static final String URL_GET_PROLIST_FOR_KEY = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/getprolistforkey/v2"; // 根据关键字查询产品列表

    public static final String URL_GET_HAS_SUBSCRIBE_LIST = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/getsubscribelist/v2"; // 获取已订阅产品列表
    public static final String URL_GET_HOT_WORD_LIST = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/gethotwordlist/v2"; // 获取热搜词
    public static final String URL_GET_SEARCH_PRO_LIST = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/getsearchprolist/v2"; // 获取搜索产品列表


    public static final String URL_GET_MODULE_INFO = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/getmoduleinfo/v2"; // 获取模块信息
    public static final String URL_GET_LIBRARY_INTRO_INFO = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/getlibinfo/v2"; // 获取图书馆说明信息
    public static final String URL_GET_FLOOR_INFO = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/getfloorinfo/v2"; // 获取首页楼层信息
    public static final String URL_GET_PRODUCT_SUBSTATE = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/getsubscribestatus/v2"; // 获取产品订阅状态

    public static final String URL_GET_SCHOOL_LIST = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/getappcardliblist/v2"; // 获取校园馆列表
    public static final String URL_LOGIN_FOR_APPCARD = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/loginforappcard/v2"; // 手机号登陆

    public static final String URL_RECORD_DATA = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/recordData/v2"; // 上报我的数据
    public static final String URL_VISITOR_PRO_LIST = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/visitor/pro/list/v2"; // 游客模式获取首页课程
    public static final String URL_VISITOR_KNOW_LIST = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/visitor/know/list/v2"; // 游客获取知识点

    public static final String URL_GET_VIDEO_URL = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/mp4/url/v2"; // 获取播放视频url地址

    /**
     * Named without the URL_ prefix used by most fields, but built the same way from the API
     * domain.
     */
    public static final String GET_M3U8_VIDEO_FILES = UrlHelper.getInstance().getApiDomainUrl() + "/class/video/get/m3u8/v2";

    //=== 注册登陆 start===========
    public static final String registerSendVCode = UrlHelper.getInstance().getApiDomainUrl() + "/b2b/common/app/register-send-vcode";
    /**
     * The registration and login entries use lower camel case names and mix /b2b/common/app and
     * /ci paths on the same API domain.
     */
    public static final String quickRegister = UrlHelper.getInstance().getApiDomainUrl() + "/ci/quick_register";
    public static final String quickLogin = UrlHelper.getInstance().getApiDomainUrl() + "/ci/quick_login";
    public static final String registerBindLibrary = UrlHelper.getInstance().getApiDomainUrl() + "/b2b/common/app/register-bind-library";
    public static final String verifyLibrary = UrlHelper.getInstance().getApiDomainUrl() + "/b2b/common/app/verify-library";
    //=== 注册登陆   end===========


    //===图书馆接口===
    public static final String URL_GET_RECOMMEND_PRODUCT = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/zx/recommend-product";  //获取推荐课程
    /**
     * The /etrain/zx group has no version suffix, unlike most /etrain paths above, which end in
     * /v2 or /v3.
     */
    public static final String URL_GET_ETRAIN_CATEGORY_ONE = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/zx/category-one";  //获取一级目录
    public static final String URL_GET_ETRAIN_CATEGORY_TWO = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/zx/category-two";  //获取二级目录
    public static final String URL_GET_ETRAIN_CATEGORY_ALL = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/zx/category-all";  //获取全部目录
    public static final String URL_GET_ETRAIN_PRODUCT_LIST = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/zx/product-list";  //获取图书馆产品列表
    public static final String URL_GET_ETRAIN_PRODUCT_EXT_INFO = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/zx/product-ext-info";  //获取产品详情页
    public static final String URL_GET_ETRAIN_MY_LEARN_RECORD = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/zx/my-learn-record";  //获取我的学习记录
    public static final String URL_GET_ETRAIN_MY_COLLECT = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/zx/my-collect";  //获取我的收藏记录
    public static final String URL_GET_ETRAIN_EXPIRE = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/zx/expire";  //判断图书馆是否过期
    public static final String URL_GET_ETRAIN_RANDOM_PRODUCT = UrlHelper.getInstance().getApiDomainUrl() + "/etrain/zx/random-product";  //随机查询产品
}
