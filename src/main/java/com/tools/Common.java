/*
 * Holds app-wide constants: feature switches, server endpoint addresses built by appending paths
 * to one base, and integer codes for requests, results, payment outcomes and flags. Most fields
 * are compile-time constants, so Java copies their values into every class that reads them, and
 * each user must be recompiled after a change. The few fields whose initializers call a method are
 * instead computed once when the class loads. Each integer code group uses its own range, and no
 * two groups overlap.
 */
package com.tools;

import android.text.TextUtils;

public class Common {

	public static final String appName = "SmartTourist_Android";
	/**
	 * Read by AMapLog.isDebug and by Functions' log helpers. Setting it to false silences their
	 * output.
	 */
	public static final boolean isDemoTest = true;// 开启打印日志
	/**
	 * These switches are literal constants, so code that tests them gets the value inlined at
	 * compile time.
	 */
	public static final boolean isDownloadImage = false;
	public static final boolean isTest = false;// 是否测试
	public static final boolean isAlipay = false;// 是否支持支付宝
	public static final boolean isWeChatPay = false;// 是否支持微信
	/**
	 * These three call String methods on a fixed literal, so they are not compile-time constants
	 * and are evaluated once at class load. With the literal "release", contains and endsWith all
	 * return false, so all three flags are false.
	 */
	public static final boolean isSindar = "release".contains("sindar");
	public static final boolean isSindarMap = "release".contains("sindar_map");
	public static final boolean isSindarMapTest = "release".endsWith("sindar_map_test");
	public static final int payTimes = 15;// 检测支付结果延迟s
	public static final int smsSDK = 2;
	/**
	 * Because it calls TextUtils.isEmpty, this is not a compile-time constant. It is computed once
	 * when Common loads, and readers see its current value without being recompiled.
	 */
	public static final String apkUrl = TextUtils.isEmpty("") ? "http://rv.example/sindar/smartourist/resources/"
			: "";//apk路径
	/**
	 * videoUrl, picUrl and url2 are separate literals that happen to be equal, so editing one does
	 * not change the others.
	 */
	public static final String videoUrl = "http://rv.example/sindar/smartourist/resources/";// 视频路径

	public static final String picUrl = "http://rv.example/sindar/smartourist/resources/";// 图片路径
	public final static String appUploadImage = "http://rv.example/sindar/smartourist/app/interfaces/UploadServlet";

	/**
	 * Base path for every interface address below. Each endpoint is this string plus a fixed path;
	 * for example, queryLogon is url1 followed by /interfaces/accountCenter/doLogin. The
	 * concatenation of constants is itself a constant expression, so changing url1 changes every
	 * endpoint, but only in classes that are recompiled.
	 */
	public final static String url1 = "http://rv.example/sindar/smartourist/app";
	public final static String url2 = "http://rv.example/sindar/smartourist/resources/";

	/**
	 * An alias for the base path, not a separate address.
	 */
	public final static String query = url1;// app
	public final static String queryUserPrivacy = url1 + "/interfaces/appDetail/privacyPolicy";// 用户隐私协议
	public final static String queryUserAgreement = url1 + "/interfaces/appDetail/userAgreement";// 用户协议
	public final static String queryLogon = url1 + "/interfaces/accountCenter/doLogin";// 用户登陆
	public final static String queryLogonSms = url1 + "/interfaces/accountCenter/doPhoneLogin";// 短信登陆
	public final static String queryLogonThd = url1 + "/interfaces/accountCenter/doThirdCodeLogin";// 三方登陆
	public final static String queryVersion = url1 + "/interfaces/common/getAppAndroid";// APP版本
	public final static String queryCityFrom = url1 + "/interfaces/other/getCityList";// 发布城市列表
	public final static String queryCityChinaList = url1 + "/interfaces/other/getChurchyardCityList";// 国内城市列表
	public final static String queryCityForeignList = url1 + "/interfaces/other/getAbroadCityList";// 国外城市列表
	public final static String queryCityHotList = url1 + "/interfaces/other/getRecommendCity";// 热门城市列表
	public final static String queryHomeSlide = url1 + "/interfaces/banner/getAppBannerList";// 首页轮播图
	public final static String queryHomeTravel = url1 + "/interfaces/travel/getYsyqData";// 首页营销云
	public final static String queryHomeLine = url1 + "/interfaces/travel/getGftyData";// 首页高尔夫
	public final static String queryHomeCamp = url1 + "/interfaces/camp/getSelectionCamp"; // 首页露营地

	public final static String querySmsCode = url1 + "/interfaces/accountCenter/getVerificationCode";// 获取短信验证码
	public final static String queryImgCode = url1 + "/interfaces/accountCenter/getCaptchaApp";// 获取图形验证码
	public final static String queryDictionaryList = url1 + "/interfaces/common/getTypesList";// 数据字典
	public final static String queryMessageCount = url1 + "/interfaces/user/getMessageCount";// 系统消息未读数量
	public final static String queryMessage = url1 + "/interfaces/user/getMessageList";// 系统消息
	public final static String queryComments = url1 + "/interfaces/common/getCommentList";// 行程、产品评论
	public final static String querySystemTime = url1 + "/interfaces/common/getCurrentTime";// 系统时间
	public final static String queryShareApp = url1 + "/interfaces/common/recommendApp";// 分享APP

	public final static String queryUserInfo = url1 + "/interfaces/user/getUser";// 用户信息
	public final static String queryMyCoupon = url1 + "/interfaces/coupon/getUserCouponList";// 我的优惠券
	public final static String queryMyFavorite = url1 + "/interfaces/user/getUserCollectionList";// 我的收藏
	public final static String queryMyTravelsList = url1 + "/interfaces/travel/getNotesList";// 我的行程
	public final static String submitLike = url1 + "/interfaces/common/savePointPraise";// 点赞
	public final static String deleteLike = url1 + "/interfaces/common/cancelPointPraise";// 删除点赞
	public final static String submitFavorite = url1 + "/interfaces/common/saveUserCollection";// 收藏
	public final static String deleteFavorite = url1 + "/interfaces/common/updateUserCollection";// 删除收藏
	public final static String submitComment = url1 + "/interfaces/common/saveUserComment";// 提交评论
	public static final String submitUserData = url1 + "/interfaces/user/updateUser";// 修改个人资料
	public static final String modifyPassword = url1 + "/interfaces/accountCenter/updateAccount";// 修改密码
	public static final String modifyMessage = url1 + "/interfaces/user/updateOneMessage";// 修改系统消息是否查看阅读
	public static final String boundPhone = url1 + "/interfaces/accountCenter/bindingPhone"; //绑定手机号
	

	public final static String querySearch = url1 + "/interfaces/other/getSearch";// 搜索
	public final static String submit = url1 + "";// 提交信息
	public final static String queryAddressList = url1 + "/interfaces/common/getPcdList";// 省，市，区列表

	public final static String queryTravelsList = url1 + "/interfaces/travel/getTravelList";// 游记列表
	public final static String queryTravelsDetail = url1 + "/interfaces/travel/getNotesDetails";// 游记详情
	public final static String submitMyTravels = url1 + "/interfaces/travel/saveNotes";// 提交我的游记
	public final static String deleteMyTravels = url1 + "/interfaces/travel/deleteNotes";// 删除我的游记
	public final static String queryOrderBookList = url1 + "/interfaces/camp/getAllOrderList"; // 露营地预订列表
	public final static String queryOrderCampBookList = url1 + "/interfaces/camp/getOrderListByCamperId"; // 露营地订单列表
	public final static String queryDetailTravels = url1 + ""; // 露营地游记详情
	public final static String queryCustomHot = url1 + "/interfaces/travel/findAllProductByCountry"; // 热门定制

	public final static String queryLineList = url1 + "/interfaces/travel/getAllTravelProductList";// 线路列表
	public final static String submitCustom = url1 + "/interfaces/other/saveTravelRequirement";// 提交定制
	public final static String queryHotList = url1 + "/interfaces/travel/getAllTravelProductRecommend";// 线路热门推荐
	public final static String queryHotSearchList = url1 + "/interfaces/common/getHotSearchWordsList";// 热门搜索
	public final static String queryLineDetail = url1 + "/interfaces/travel/getProductDetails";// 获取线路预定详细
	public final static String submitLine = url1 + "/interfaces/travel/saveTravelBookOrderInfo";// 提交线路预定
	public final static String queryOrderLineBookList = url1 + "/interfaces/travel/getAllOrderList";// 线路预定列表
	public final static String deleteOrderLineBook = url1 + "/interfaces/travel/cancelTravelBookOrder";// 删除线路预定
	public final static String queryOrderLineBookDetail = url1 + "/interfaces/travel/getOrderDetails";// 线路预定详细

	public final static String queryCampCity = url1 + "/interfaces/camp/findCityList";// 露营地城市
	public final static String queryCampPageList = url1 + "/interfaces/camp/findCampPageList";// 露营地列表查询
	public final static String queryCampDetail = url1 + "/interfaces/camp/getCampPassDetails"; // 露营地详细信息

	public final static String queryCampList = url1 + "/interfaces/camp/findCampList";// 露营地列表
	public final static String queryCampMoney = url1 + "/interfaces/camp/getTheRealPrice";// 露营地预定价格
	public final static String queryCampRoomDayPrice = url1 + "/interfaces/camp/getTimeRoomPrice";// 露营地每个房间类型每天的价格
	public final static String queryCampRoomTypeList = url1 + "/interfaces/camp/findCategoryList";// 露营地房间列表
	public final static String queryCampRoomTypeDetail = url1 + "/interfaces/camp/findCategoryById";// 露营地房间详细
	public final static String submitCampRoom = url1 + "/interfaces/camp/saveBookOrder";// 露营地提交预定
	public final static String deleteOrderCampBook = url1 + "/interfaces/camp/cancelOrder"; // 露营地删除预订
	public final static String queryOrderCampBookDetail = url1 + "/interfaces/camp/getOrderDel";// 露营地预订详细

	public final static String queryLineMoney = url1 + "/interfaces/travel/getTheRealPrice";// 线路预定价格

	public final static String queryCarList = url1 + "";// 租车列表
	public final static String queryCarMoney = url1 + "";// 租车预定价格
	public final static String submitCarRent = url1 + "";// 租车提交预定
	public final static String deleteOrderCarRent = url1 + "";// 租车删除预定
	public final static String queryOrderCarRentDetail = url1 + "";// 租车预定详细

	public final static String queryPayAlipay = url1 + "";// 支付宝
	public final static String queryPayWeChat = url1 + "/pay/wxpay/barPay";// 微信支付
	/**
	 * Ends in a query parameter name with no value, so callers must append the order ids to form a
	 * usable address.
	 */
	public final static String queryPayCosmo = url1 + "/interfaces/haier/pay?orderIds=";// cosmo支付

	public final static String queryInvoiceUrl = url1 + "/interfaces/haier/getInvoiceInfo";// 发票信息

	/**
	 * These three detail addresses end in ?id=, so the full address is formed by appending an id;
	 * for example, appending 42 to queryDetailLine gives its detail path followed by ?id=42.
	 */
	public final static String queryDetailLine = url1 + "/interfaces/appDetail/travelGoodsDetail?id=";// 线路详情
	public final static String queryDetailCamp = url1 + "/interfaces/appDetail/campDetail?id=";// 露营地详情
	public final static String queryDetailStrategy = url1 + "/interfaces/appDetail/strategyDetail?id=";// 攻略详情

	public final static String queryEvaluates = url1 + "/interfaces/common/getEvaluateList";// 评价列表
	public final static String queryEvaluateNum = url1 + "/interfaces/common/getEvaluateType";// 各评价数量
	public final static String submitEvaluate = url1 + "/interfaces/common/saveEvaluate";// 提交评价

	/**
	 * Payment outcome codes 4001 to 4004. They sit apart from the 2001 to 2003 order kinds and the
	 * 3000 to 3004 result codes, so none of these values collide.
	 */
	public final static int HANDLER_SUCCESS = 4001;// 支付成功
	public final static int HANDLER_FAILED = 4002;// 支付失败
	public final static int HANDLER_CANCEL = 4003;// 支付取消
	public final static int HANDLER_EXCEPTION = 4004;// 支付异常

	/**
	 * Order kind codes 2001 to 2003. They mark which booking type is being paid and do not overlap
	 * the outcome codes above.
	 */
	public final static int PAY_ORDER_LINE_BOOK = 2001;// 线路订单
	public final static int PAY_ORDER_CAMP_BOOK = 2002;// 露营订单
	public final static int PAY_ORDER_CAR_RENT = 2003;// 租车订单

	public final static String queryStrategyDetail = url1 + "/interfaces/travel/getStrategyDetails";// 攻略详细

	/**
	 * Both gateway device endpoints are built on url1 like the rest: one lists equipment, the
	 * other posts a control command.
	 */
	public final static String querySmartStatus = url1 + "/interfaces/rvGateway/getRvGatewayEquipmentList";// 查询智能设备
	public final static String submitSmart = url1 + "/interfaces/rvGateway/deviceControl";// 智能设备控制

	public final static String PAY_BACK = "payBack";// 支付结果
	public final static String ORDER_DETAIL = "orderDetail";// 订单详细

	/**
	 * Request codes start at 20000 and rise by one. A new request needs an unused value, such as
	 * 20008, so that no two requests share a code.
	 */
	public final static int REQUEST_LOGIN = 20000;// 登陆
	public final static int REQUEST_ADDRESS = 20001;// 地址列表
	public final static int REQUEST_LINE = 20002;// 线路预定
	public final static int REQUEST_CAMP = 20003;// 露营地预定
	public final static int REQUEST_CAR = 20004;// 车预定
	public final static int REQUEST_GUEST = 20005;// 添加住客
	public final static int REQUEST_INVOICE = 20006;// 添加发票
	public final static int REQUEST_CALENDAR = 20007;// 日期选择

	/**
	 * Result codes 3000 to 3004. They are kept apart from the 20000-range request codes, so a
	 * request code and a result code never share a value.
	 */
	public final static int RESULT_EXIT = 3000;// 退出
	public final static int RESULT_CLOSE = 3001;// 关闭
	public final static int RESULT_BACK = 3002;// 返回
	public final static int RESULT_REFRESH = 3003;// 刷新
	public final static int RESULT_LOGIN = 3004;// 登陆跳转

	/**
	 * FLAG is a string. FLAG_COMMENT and FLAG_EVALUATE (1 and 2) tell comments from evaluations,
	 * while FLAG_INIT, FLAG_DATA and FLAG_STATUS (1000 to 1002) form a second set that does not
	 * overlap the first.
	 */
	public final static String FLAG = "flag";
	public final static int FLAG_COMMENT = 1;// 评论
	public final static int FLAG_EVALUATE = 2;// 评价
	public final static int FLAG_INIT = 1000;// INIT
	public static final int FLAG_DATA = 1001;// 数据
	public static final int FLAG_STATUS = 1002;// 状态
}
