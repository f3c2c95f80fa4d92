/*
 * Holds the client's server endpoints as string constants: relative request paths for login,
 * registration, device binding, care, sleep and heart-rate logs, family members, voice groups,
 * payments and settings, followed by base host URLs and absolute protocol page URLs. The class is
 * final, has only static constants and keeps no state, so its values are read directly. None of
 * the relative paths starts with a slash and each base host ends with one, so joining a host and a
 * path by plain string concatenation gives exactly one separator; for example, the release host
 * plus LOGIN ends in "healthcare-app/api/healthcare/login".
 */
package com.belriria.keeperclient.http;

/**
 * 接口配置
 */
public final class ApiUrlConfig {

    /**
     * 登录
     */
    public static final String LOGIN = "api/healthcare/login";
    /**
     * 检测手机号是否注册过
     */
    public static final String CHECK_HAS_REGISTERED = "api/healthcare/checkHasRegistered";

    /**
     * 注册
     */
    public static final String REGISTER = "api/healthcare/register";
    /**
     * 判断当前手机的验证码是否有效
     */
    public static final String VERIFY = "api/healthcare/verify";

    /**
     * 更新密码
     */
    public static final String UPDATE_PASSWORD = "member/password/reset";
    /**
     * 发送验证码
     * mobile 手机号
     * userName 验证码类型
     */
    public static final String SEND_CODE = "api/healthcare/sendCode";

    /**
     * 有升级包返回，否则尝试激活
     */
    public static final String OTA_DOWNLOAD = "api/healthcare/updateDevice";

    /**
     * 搜索蓝牙开始SOS按钮拨打电话
     * {
     * "blueToothMA":"...",
     * "method":"action"
     * }
     */
    @Deprecated
    public static final String SOS_PEOPLE = "api/healthcare/sosPeople";
    /**
     * 返回
     * blueToothMA 蓝牙的MA地址
     * sosMobile   需要拨打的电话
     * sosName     需要拨打者的名字
     */
    public static final String SOS_PEOPLE_QUERY = "api/healthcare/sosPeopleQuery";

    /**
     * userAlias 用户id
     * mobile 电话
     * condition 更新值
     */
    public static final String UPDATE_MEMBER_DETAIL = "api/healthcare/updateMemberDetail";
    /**
     * 通过用户别名绑定wuFuAlias,护工别名（wuFuAlias、mobile），发邀请码成功，电话相工
     */
    public static final String BIND_ALIAS = "api/healthcare/appBindAlias";

    /**
     * 查询用户详情
     */
    public static final String MEMBER_DETAIL = "api/healthcare/memberDetail";
    /**
     * 通过验证码更新手机号，入参（旧手机号、新手机号、验证码）
     */
    public static final String UPDATE_GUARDER = "api/healthcare/updateGuardeder";

    /**
     * 查询护工，入参（护工别名、用户别名）
     */
    public static final String GUARDER = "api/healthcare/guardeder";
    /**
     * 查询护工，返回（挂护工、是否绑定、是否开通摄像头、表情、心率）
     */
    public static final String GUARDER_DETAIL = "api/healthcare/guardederDetail";

    /**
     * 获取二维码内容
     */
    public static final String GUARDER_INVITE_CODE = "api/healthcare/guarderCode";

    /**
     * 挂失关联关系
     */
    public static final String CANCEL_BIND_DEVICE = "api/healthcare/cancelBindDevice";

    /**
     * 是否绑定摄像头，入参（用户mobile、设备Imei），返回（true or false）
     */
    public static final String HAS_BIND_DEVICE = "api/healthcare/hasBindDevice";

    /**
     * 护工设置摄像头角度
     */
    public static final String CAMERA_ANGLE = "api/healthcare/angle";

    /**
     * 查询最近健康心率
     * 入参：摄像头Imei、date(2019-01-03)
     * ps:最新记录，实际就是今天的记录
     */
    public static final String QUERY_HEART_RATE = "api/healthcare/getLastSignInfo";

    /**
     * 心率信息，入参：imie，creadDate(2018-4-3)
     * 返回：心率集合
     */
    public static final String QUERY_HEART_RATE_LIST = "api/healthcare/listSignInfo";

    /**
     * 摄像头设备推送护理动作
     */
    public static final String PUSH_DEVICE_CARE_MOMENT = "api/healthcare/pushDeviceCareMoent";

    /**
     * 护理日志，返回（护理记录，时间，年月日）
     */
    public static final String QUERY_CARE_LOG = "api/healthcare/appQueryCarelog";
    /**
     * 心率日志，返回（护理记录，时间，年月日）
     */
    public static final String QUERY_TIMETABLE_LOG = "api/healthcare/queryTimetabLog";
    /**
     * 睡眠日志，返回（在床和离床时间，年月日）
     */
    public static final String QUERY_SLEEP_LOG = "api/healthcare/querySleepLog";
    /**
     * 睡眠质量查询
     */
    public static final String QUERY_SLEEP_QUALITY_LIST = "api/healthcare/queryIndexSleepLog";
    /**
     * nurseId 护工编号
     */
    public static final String NURSE_LOG_MESSAGE = "fans/message/messageList";

    /**
     * 获取康复动作列表
     */
    public static final String QUERY_CARE_MOMENT_LIST = "api/healthcare/queryCareMomentList";

    /**
     * 更新睡眠分数
     */
    public static final String UPLOAD_SLEEP_LOG_SCORE = "api/healthcare/uploadSleepLogScore";

    /**
     * 更新蓝牙名称（S1），其他类型设备不更新
     * mac:xxxx,localName:xxx
     */
    public static final String OTA_UPGRADE = "api/healthcare/appCheckUpdateDevice";

    /**
     * 查询绑定设备的地址，绑定时不给设置
     * mac:xxxx
     */
    public static final String SOS_QUERY_DEVICE_MOBILE = "api/healthcare/appQueryDeviceInfo";
    /**
     * 设置或绑定设备地址，绑定时不给设置
     * mac,address,localName,latitude,longitude,provinces,cityName
     */
    public static final String SOS_UPDATE_DEVICE_MOBILE = "api/healthcare/appUpdateDeviceInfo";
    /**
     * 通过密码配网
     */
    public static final String NET_CONNECTED_BY_PWD = "api/healthcare/netConnetedByPWD";

    /**
     * 设置APP活跃状态（是否后台）定向投送推送
     */
    public static final String APP_LOGIN_STATUS = "api/healthcare/setAppLoginStatus";

    /**
     * 绑定设备
     */
    public static final String BIND_DEVICE = "api/healthcare/bindDevice";


    /**
     * APP推送设备护理动作
     */
    public static final String CONTROL_MOMENT = "api/healthcare/appPushDeviceCareMoent";

    /**
     * 查询设备是否联网成功
     */
    public static final String IS_NET_SUCCESS = "api/healthcare/isNetSuccess";

    /**
     * 通用广播推送
     */
    public static final String GENERAL_NOTICE_DEVICE = "api/healthcare/appGeneralNoticeDevice";

    /**
     * 预约
     */
    public static final String RESERVE_MANAGER = "api/health/reserveManage";

    /**
     * 查询家庭成员列表
     */
    public static final String QUERY_MY_FAMILY = "api/health/queryMyFamily";

    /**
     * 家庭成员管理
     */
    public static final String PERMISSION_FAMILY_MEMBER = "api/health/permissionFamilyMember";

    /**
     * 移除家庭成员
     */
    public static final String REMOVE_FAMILY_MEMBER = "api/health/removeFamilyMember";

    /**
     * 声卡号
     */
    public static final String DEVICE_CARD_NUMBER = "api/v1/setMemberVoiceWhiteList";

    /**
     * 获取token
     */
    public static final String AGORA_ACCESS_TOKEN = "api/healthcare/videoToken";
    

    /**
     * 设备时间检测
     */
    public static final String DEVICE_TIME_CHECK = "api/healthcare/deviceTimeCheck";

    /**
     * 重置密码
     */
    public static final String RESETPWD = "api/healthcare/resetPwd";


    /***
     * 发送手机短信和psg通知？
     */
    public static final String QUERY_BODY_DETECTION = "api/healthcare/sendHealthMessage";
    /**
     * 设置当前登陆角色
     */
    public static final String SET_LOGIN_ROLE = "api/healthcare/setRole";
    /**
     * 获取单品售卖卡信息
     */
    public static final String SINGLE_SIM_INFO = "v1/singleSimInfo";
    /**
     * 随机取号及下单
     */
    public static final String SINGLE_SIM_ORDER_PRODUCT = "v1/singleSimOrderProduct";
    /**
     * 获取调研软件续费产品类型
     */
    public static final String RENEW_PRODUCT_INFO = "v1/getRenewProductInfo";

    /**
     * 获取语音群的信息
     */
    public static final String GET_MEMBER_VOICE_WHITE_LIST = "v1/getMemberVoiceWhiteList";

    /**
     * 设置语音群群组
     */
    public static final String SET_MEMBER_VOICE_WHITE_LIST = "v1/setMemberVoiceWhiteList";
    /**
     * 上传图片
     */
    public static final String UPLOAD = "bases/common/upload";
    /**
     * 充值下单
     */
    public static final String RECHARGE_ORDER = "api/recharge/add";
    /**
     * 支付宝充值参数
     */
    public static final String ALIPAY = "api/recharge/zhifubao/zhifubaoParam";
    /**
     * 微信充值参数
     */
    public static final String WECHAT_PAY = "api/recharge/weixinMinParam";
    /**
     * banner
     */
    public static final String BANNER = "bases/banner";
    /**
     * 常见问题
     */
    public static final String QUERY_FAQ = "faqApis/queryFaqList";

    /**
     * 设置管理
     */
    public static final String SETTING = "bases/setting";

    /**
     * 服务协议
     */
    private static final String PROTOCOL = "bases/setting/protocol";

    /**
     * 正式服
     */
    public static final String RELEASE_BASE_HOST = "https://care-backend.example/healthcare-app/";

    /**
     * 测试服
     */
    public static final String DEBUG_BASE_HOST = "https://care-backend.example/healthcare-app/";

    /**
     * 公有云服务地址
     */
    public static final String WHITE_LIST_BASE_HOST = "http://203.0.113.10:8081/api/";

    /**
     * 用户协议
     */
    public static final String USER_PROTOCOL = "https://care-backend.example/healthcare-app/bases/setting/protocol?type=服务协议";
    /**
     * 隐私政策
     */
    public static final String PRIVACY_PROTOCOL = "https://care-backend.example/healthcare-app/bases/setting/protocol?type=用户隐私政策";
    /**
     * Absolute address on the same protocol path as PRIVACY_PROTOCOL, which is the release host
     * followed by the private PROTOCOL path. It differs only in the type query value, which is the
     * ASCII word privacy, while the two URLs above carry Chinese characters as raw text in the
     * literal. Because it is already a full URL, it needs no base host in front of it.
     */
    public static final String PRIVACY_PROTOCOL2 = "https://care-backend.example/healthcare-app/bases/setting/protocol?type=privacy";
}
