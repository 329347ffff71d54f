package com.syrovan.engine;

/**
 * 
 * <br>
 * Class name : HMMsgDefines <br>
 * Description : 当前业务的公有定义 <br>
 */
public class HMMsgDefines {

	/**
	 * TAG is "see1000" and TAG_PUSH is that value plus "_push", so the two can be told apart while
	 * sharing a prefix.
	 */
	public static final String TAG = "see1000";
	public static final String TAG_PUSH = "see1000_push";

	/**
	 * ASSETS 설정 파일 이름
	 */
	public static String ASSETS_FILE_NAME = "app_config.ini";

	/**
	 * 데이터 베이스 이름
	 */
	public static final String DB_NAME = "see1000.db";
	/**
	 * 데이터 베이스 버전
	 */
	public static final int DB_VERSION = 1;

	/**
	 * 푸시 메시지 테이블 이름
	 */
	public static final String DB_TABLE_NAME = "table_push_message";

	// 메시지 타입
	public static final String DB_COLUMN_TYPE = "type";
	// 카메라 SN
	public static final String DB_COLUMN_SN = "sn";
	// 메시지 컨텐츠
	public static final String DB_COLUMN_MESSAGE = "message";
	// 시간
	public static final String DB_COLUMN_TIME = "time";
	// 사용자 이름
	public static final String DB_COLUMN_USER = "user";
	// 채널
	public static final String DB_COLUMN_CHANNEL = "channel";
	// 읽었는지 여부 - 0 : 읽지 않음, 1 : 이미 읽음
	public static final String DB_COLUMN_IS_READ = "is_read";
	// 예비
	public static final String DB_COLUMN_RESERVE = "reserve";

	/**
	 * 앱 이름 (중국어 / 영어)
	 */
	public static final String ASSETS_APP_CN_NAME = "app_name_cn";
	public static final String ASSETS_APP_EN_NAME = "app_name_en";

	/**
	 * 설정 파일의 서버 주소와 포트 키
	 */
	public static final String ASSETS_SERVER_ADDR = "server_addr";
	public static final String ASSETS_SERVER_PORT = "server_port";
	public static final String ASSETS_PUSH_SERVER_ADDR = "push_server_addr";
	public static final String ASSETS_PUSH_SERVER_PORT = "push_server_port";
	public static final String ASSETS_UPGRADE_SERVER_ADDR = "upgrade_server_addr";
	public static final String ASSETS_UPGRADE_SERVER_PORT = "upgrade_server_port";
	public static final String ASSETS_PUSH_WEB_SERVICE_ADDR = "push_web_service_addr";
	public static final String ASSETS_PUSH_WEB_SERVICE_PORT = "push_web_service_port";
	public static final String ASSETS_APP_BUSINESS = "app_business";

	// 앱 업무 종류
	public static final int HUAMAI_NONE = 0;
	/**
	 * Business kinds are consecutive ints from 0 (none) to 4. A new kind should take the next free
	 * number so stored or configured values keep their meaning.
	 */
	public static final int HUAMAI_INTEL_HOUSEHOLD = 1;
	public static final int HUAMAI_CLOUD_MONITOR = 2;
	public static final int HUAMAI_CLOUD_ALARM = 3;
	public static final int HUAMAI_SEE_BABY = 4;

	// 메뉴 선택 - 로컬 사진
	public static final int MENU_ID_LOCAL_PIC = 1005;

	// 메뉴 선택 - 재생
	public static final int MENU_ID_PLAYBACK = 1028;

	// 네트워크 관련 정의
	public static final int NETWORK_NOT_CONNECTED = 0;
	/**
	 * Network state codes: 0 is not connected, 1 is Wi-Fi and 2 is mobile data.
	 */
	public static final int NETWORK_WIFI_CONNECTED = 1;
	public static final int NETWORK_3G_CONNECTED = 2;

	// PTZ Control
	public static final int PTZ_DEFAULT_SPEED = 5;
	/**
	 * Direction codes run 0 to 5. PTZ_DEFAULT_SPEED also equals 5, but it is a speed, not a
	 * direction, so it must not be compared with these.
	 */
	public static final int PTZ_MOVE_NONE = 0;
	public static final int PTZ_MOVE_UP = 1;
	public static final int PTZ_MOVE_DOWN = 2;
	public static final int PTZ_MOVE_LEFT = 3;
	public static final int PTZ_MOVE_RIGHT = 4;
	public static final int PTZ_MOVE_CENTER = 5;

	// 엔진내 시간 관련 매크로 설계
	public static final int SECONDS_0 = 0;
	/**
	 * SECONDS_1 holds 1000 (1 * 1000, a millisecond count), while SECONDS_15 and SECONDS_60 hold
	 * the bare numbers 15 and 60. Each caller must use the unit its own value implies.
	 */
	public static final int SECONDS_1 = 1 * 1000;
	public static final int SECONDS_15 = 15;
	public static final int SECONDS_60 = 60;

	// 로딩 진행 상태 표시
	public static final int LOADING_PROGRESS_0 = 0;
	/**
	 * LOADING_PROGRESS_n equals n * 10, so the steps run from 0 to 100, for example
	 * LOADING_PROGRESS_7 = 70.
	 */
	public static final int LOADING_PROGRESS_1 = 10;
	public static final int LOADING_PROGRESS_2 = 20;
	public static final int LOADING_PROGRESS_3 = 30;
	public static final int LOADING_PROGRESS_4 = 40;
	public static final int LOADING_PROGRESS_5 = 50;
	public static final int LOADING_PROGRESS_6 = 60;
	public static final int LOADING_PROGRESS_7 = 70;
	public static final int LOADING_PROGRESS_8 = 80;
	public static final int LOADING_PROGRESS_9 = 90;
	public static final int LOADING_PROGRESS_10 = 100;

	// 다중 클릭방지를 위한 시간 간격
	public static final int CLICK_TIME_INTERVAL = 500;

	// 파일 타입
	public static final int FILE_TYPE_RECORD = 1;// 녹화파일
	/**
	 * File types 1 to 3 each pair with a FOLDER_NAME_* entry below. GET_FILE_RECORD continues the
	 * numbering at 4 and has no folder.
	 */
	public static final int FILE_TYPE_CAPTURE = 2;// 캡처 파일
	public static final int FILE_TYPE_LOG = 3;// 로그 파일
	public static final int GET_FILE_RECORD = 4;

	// 파일 폴더 이름
	public static final String FOLDER_NAME_RECORD = "records";
	/**
	 * These are directory names on storage. If a value changes, files already written under the
	 * old name stay in the old folder.
	 */
	public static final String FOLDER_NAME_CAPTURE = "pictures";
	public static final String FOLDER_NAME_LOG = "log";

	// 카메라 선택
	public static final int INTENT_SELECT_CAMERA = 30;

	// 브로드 캐스트 정의
	public static final String BROADCAST_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE"; // 네트워크
																										// 상태의
																										// 변화
	public static final String BROADCAST_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED"; // 핸드폰
																									// 개기
																									// 방송
	/**
	 * APK 정보 가져오기
	 */
	public static final String MESSAGE_GET_APK_INFO = "get_apk_info";
	// 자체서버로부터 APK 정보를 업데이트
	public static final String UPGRADE_SERVICE_NAME = "com.syrovan.upgrade.DownloadService"; // 업데이트
																								// 프로세스에서는
																								// 서비스
																								// 다운로드
	public static final String IS_MAIN_UPGRADE = "isMain"; // 주 프로그램에서 진행을
															// 업데이팅 해야 하는지 여부

	// Key값 Shared Preference 저장
	public static final String PREFERENCE_FILE_NAME = "user_info";
	/**
	 * Every PREFERENCE_* value is a key persisted in the PREFERENCE_FILE_NAME store. Renaming a
	 * key leaves previously saved data under the old key, so reads return defaults.
	 */
	public static final String PREFERENCE_DEVICE_ID = "device_id";
	public static final String PREFERENCE_IS_FIRST_IN = "isFirstIn";
	public static final String PREFERENCE_IS_APP_EXIT = "isAppExit";
	public static final String PREFERENCE_VERSION_CODE = "versionCode";
	public static final String PREFERENCE_VERSION_RELEASE = "version_release";
	public static final String PREFERENCE_MODEL = "model";
	public static final String PREFERENCE_TOKEN = "token";
	public static final String PREFERENCE_PLATFORM_ADDRESS = "platform_address";
	public static final String PREFERENCE_WIFI_SSID = "wifi_ssid";
	public static final String PREFERENCE_WIFI_PASSWORD = "wifi_password";
	public static final String PREFERENCE_PTZ_SPEED = "ptz_speed";
	/**
	 * Stored accounts come in three slots. userN always pairs with pwdN, so slot numbers must
	 * match when reading or writing.
	 */
	public static final String PREFERENCE_USER_1 = "user1";
	public static final String PREFERENCE_PASSWORD_1 = "pwd1";
	public static final String PREFERENCE_USER_2 = "user2";
	public static final String PREFERENCE_PASSWORD_2 = "pwd2";
	public static final String PREFERENCE_USER_3 = "user3";
	public static final String PREFERENCE_PASSWORD_3 = "pwd3";
	public static final String PREFERENCE_IS_PUSH_ENABLE = "is_push_enable"; // 푸시서비스 반드시 열어야
																				// 하는지 여부

	// PushInfo
	public static final String PREFERENCE_PUSH_TOKEN = "push_token";
	public static final String PREFERENCE_PUSH_USER = "push_user";
	public static final String PREFERENCE_PUSH_FOR_ALL = "push_for_all";
	public static final String PREFERENCE_PUSH_STATUS = "push_status";
	public static final String PREFERENCE_PUSH_TIME_START = "push_time_start";
	public static final String PREFERENCE_PUSH_TIME_END = "push_time_end";
	public static final String PREFERENCE_PUSH_DEVICE_COUNT = "push_device_count";
	public static final String PREFERENCE_PUSH_DEVICE_DETAIL = "push_device_detail";
	public static final String PREFERENCE_PUSH_DEVICE_ALL_COUNT = "push_device_all_count";

	// 비밀번호 초기화 키
	public static final String RESET_PWD_USER = "user";
	public static final String RESET_PWD_INFORMATION = "info";

	// QR 스캔 결과
	public static final String QR_SCAN_SN = "sn";
	public static final String QR_SCAN_KEY = "key";

	/** Handler Message사용 */
	public static final int MSG_INIT = 11; // 초기화
	/**
	 * Init, uninit and upgrade-info codes pair success 1x with failure 2x, so failure = success +
	 * 10 (11/21, 12/22, 13/23). This differs from the +100 rule below.
	 */
	public static final int MSG_INIT_FAIL = 21; // 초기화 실패
	public static final int MSG_UNINIT = 12; // 초기화 제거
	public static final int MSG_UNINIT_FAIL = 22; // 초기화 제거 실패
	public static final int MSG_GET_UPGRADE_INFO = 13; // 업데이트 파일정보 가져오기
	public static final int MSG_GET_UPGRADE_INFO_FAIL = 23; // 업데이트 파일정보 가져오기 실패

	/**
	 * From here each engine request has a 1xx success code and a 2xx failure code equal to success
	 * + 100, for example MSG_LOGIN 109 and MSG_LOGIN_FAIL 209. New pairs should keep that offset
	 * and take numbers not yet used.
	 */
	public static final int MSG_CONNECT_SERVER = 101; // 서버 연결
	public static final int MSG_CONNECT_SERVER_FAIL = 201; // 서버 연결 실패
	public static final int MSG_DISCONNECT_SERVER = 102; // 서버 연결 끊기
	public static final int MSG_DISCONNECT_SERVER_FAIL = 202; // 서버 연결 끊기 실패
	public static final int MSG_GET_DEVICE_LIST = 103; // 연결가능한 장치목록 가져오기
	public static final int MSG_GET_DEVICE_LIST_FAIL = 203; // 연결가능한 장치목록 가져오기 실패
	public static final int MSG_GET_USER_INFO = 104; // 추가된 사용자 정보 가져오기
	public static final int MSG_GET_USER_INFO_FAIL = 204; // 추가된 사용자 정보 가져오기 실패
	public static final int MSG_GET_TRANSFER_INFO = 105; // 추가된 위치 정보 가져오기
	public static final int MSG_GET_TRANSFER_INFO_FAIL = 205; // 추가된 위치 정보 가져오기 실패
	public static final int MSG_GET_TREE = 107; // Tree 목록 가져오기
	public static final int MSG_GET_TREE_FAIL = 207; // Tree 목록 가져오기 실패
	public static final int MSG_RELEASE_TREE = 108; // Tree 목록 해제
	public static final int MSG_RELEASE_TREE_FAIL = 208; // Tree 목록 해제 실패
	public static final int MSG_LOGIN = 109; // 로그인
	public static final int MSG_LOGIN_FAIL = 209; // 로그인 실패
	public static final int MSG_LOGINEX = 110; // 자동 로그인
	public static final int MSG_LOGINEX_FAIL = 210; // 자동 로그인 실패
	public static final int MSG_LOGOUT = 111; // 로그아웃
	public static final int MSG_LOGOUT_FAIL = 211; // 로그아웃 실패
	public static final int MSG_GET_DEVICE_INFO = 112; // 장치의 정보 가져오기
	public static final int MSG_GET_DEVICE_INFO_FAIL = 212; // 장치의 정보 가져오기 실패
	public static final int MSG_GET_CHANNEL_CAPACITY = 113; // 채널 수 가져오기
	public static final int MSG_GET_CHANNEL_CAPACITY_FAIL = 213; // 채널 수 가져오기
																	// 실패
	public static final int MSG_START_VIDEO = 114; // 실시간 모니터
	public static final int MSG_START_VIDEO_FAIL = 214; // 실시간 모니터 실패
	public static final int MSG_STOP_VIDEO = 115; // 모니터 멈춤
	public static final int MSG_STOP_VIDEO_FAIL = 215; // 모니터 멈춤 실패
	public static final int MSG_SWITCH_HD_SD = 116; // HD/SD표준 전환
	public static final int MSG_SWITCH_HD_SD_FAIL = 216; // HD/SD표준 전환 실패
	public static final int MSG_START_AUDIO = 118; // 소리 청취 시작
	public static final int MSG_START_AUDIO_FAIL = 218; // 소리 청취 시작 실패
	public static final int MSG_LOGIN_WITH_STAT = 120; // 상태와 함께 로그인
	public static final int MSG_LOGIN_WITH_STAT_FAIL = 220; // 상태와 함께 로그인 실패
	public static final int MSG_STOP_AUDIO = 121; // 소리 청취 멈춤
	public static final int MSG_STOP_AUDIO_FAIL = 221; // 소리 청취 멈춤 실패
	public static final int MSG_START_TALK = 122; // Talk 시작
	public static final int MSG_START_TALK_FAIL = 222; // Talk 시작 실패
	public static final int MSG_STOP_TALK = 125; // Talk 멈춤
	public static final int MSG_STOP_TALK_FAIL = 225; // Talk 멈춤 실패
	public static final int MSG_START_ALARM = 126; // 알람 시작
	public static final int MSG_START_ALARM_FAIL = 226; // 알람 시작 실패
	public static final int MSG_STOP_ALARM = 129; // 알람 멈춤
	public static final int MSG_STOP_ALARM_FAIL = 229; // 알람 멈춤 실패
	public static final int MSG_ARMING = 130; // 알람 접속
	public static final int MSG_ARMING_FAIL = 230; // 알람 접속 실패
	public static final int MSG_DISARMING = 131; // 알람 해제
	public static final int MSG_DISARMING_FAIL = 231; // 알람 해제 실패
	public static final int MSG_GET_ALARM_STATE = 132; // 알람 정보의 상태 가져오기
	public static final int MSG_GET_ALARM_STATE_FAIL = 232; // 알람 정보의 상태 가져오기
															// 실패
	public static final int MSG_START_RECORD = 133; // 녹화시작
	public static final int MSG_START_RECORD_FAIL = 233; // 녹화시작 실패
	public static final int MSG_STOP_RECORD = 136; // 녹화종료
	public static final int MSG_STOP_RECORD_FAIL = 236; // 녹화종료 실패
	public static final int MSG_CAPTURE = 137; // Capture
	public static final int MSG_CAPTURE_FAIL = 237; // Capture 실패

	public static final int MSG_BIND_DEVICE = 138; // 장치 추가
	public static final int MSG_BIND_DEVICE_FAIL = 238; // 장치 추가 실패
	public static final int MSG_UNBIND_DEVICE = 139; // 장치 삭제
	public static final int MSG_UNBIND_DEVICE_FAIL = 239; // 장치 삭제 실패
	public static final int MSG_MODIFY_DEVICE_NAME = 140; // 장치 명 수정하기
	public static final int MSG_MODIFY_DEVICE_NAME_FAIL = 240; // 장치 명 수정하기
																// 실패
	public static final int MSG_SORT_TREE = 141; // Tree 정열
	public static final int MSG_SORT_TREE_FAIL = 241; // Tree 정열 실패
	public static final int MSG_FILTER_TREE = 142; // Tree 필터링
	public static final int MSG_FILTER_TREE_FAIL = 242; // Tree 필터링 실패
	public static final int MSG_IS_USER_EXIST = 143; // 서버에서 기존 사용자가 존재하는지 여부
	public static final int MSG_IS_USER_EXIST_FAIL = 243;

	public static final int MSG_REGISTER_BY_MOBILE = 144; // 모빌을 통한 사용자 등록
	public static final int MSG_REGISTER_BY_MOBILE_FAIL = 244;
	public static final int MSG_REGISTER_BY_EMAIL = 145; // EMail을 통한 사용자 등록
	public static final int MSG_REGISTER_BY_EMAIL_FAIL = 245;
	public static final int MSG_REQUEST_CAPTCHA = 146; // 모빌을 통해 검증번호 받기
	public static final int MSG_REQUEST_CAPTCHA_FAIL = 246;
	public static final int MSG_REQUEST_AUTH_CAPTCHA = 147; // EMAil을 통해
															// 등록사용자인증 요청하기
	public static final int MSG_REQUEST_AUTH_CAPTCHA_FAIL = 247;

	public static final int MSG_RESET_PWD_BY_MOBILE = 148; // 모빌을 통해 비밀번호 초기화
	public static final int MSG_RESET_PWD_BY_MOBILE_FAIL = 248;
	public static final int MSG_RESET_PWD_BY_EMAIL = 151; // EMail을 통해
															// 비밀번호 초기화
	public static final int MSG_RESET_PWD_BY_EMAIL_FAIL = 251;
	public static final int MSG_SAVE_TOKEN = 149; // 서버를 통해 Token 저장하기
	public static final int MSG_SAVE_TOKEN_FAIL = 249;

	public static final int MSG_OPEN_LAN_SEARCH = 150; // Lan 자동검색 보기
	public static final int MSG_OPEN_LAN_SEARCH_FAIL = 250;
	public static final int MSG_CLOSE_LAN_SEARCH = 152; // Lan 자동검색 닫기
	public static final int MSG_CLOSE_LAN_SEARCH_FAIL = 252;
	public static final int MSG_GET_WIFI_CONFIG = 153; // 장치의 Wifi설정 가져오기
	public static final int MSG_GET_WIFI_CONFIG_FAIL = 253;
	public static final int MSG_SET_WIFI_CONFIG = 154; // 장치의 Wifi설정하기
	public static final int MSG_SET_WIFI_CONFIG_FAIL = 254;
	public static final int MSG_SET_DEVICE_PRIVACY = 155; // 장치 사용자 설정
	public static final int MSG_SET_DEVICE_PRIVACY_FAIL = 255;
	public static final int MSG_SET_SERVER_PRIVACY = 156; // Server 사용자 설정
	public static final int MSG_SET_SERVER_PRIVACY_FAIL = 256;
	/**
	 * This is a standalone code with no success partner. It sits in the 1xx range even though it
	 * reports a failure.
	 */
	public static final int MSG_WIFI_CONNECT_FAIL = 157; // 연결실패
	/**
	 * The remote-file codes are declared out of order, but the numbers still pair by + 100:
	 * 172/272, 173/273 and 174/274.
	 */
	public static final int MSG_FIND_REMOTE_FILE = 173;// 원격 녹화파일 검색
	public static final int MSG_OPEN_REMOTE_FILE = 172;// 원격 녹화파일 재생 오픈
	public static final int MSG_OPEN_REMOTE_FILE_FAIL = 272;// 원격 녹화파일 재생 오픈 실패
	public static final int MSG_FIND_REMOTE_FILE_FAIL = 273;// 원격 녹화파일 검색 실패
	public static final int MSG_CLOSE_REMOTE_FILE_FAIL = 274;// 원격 녹화파일 재생 닫기 실패
	public static final int MSG_CLOSE_REMOTE_FILE = 174;// 원격 녹화파일 재생 닫기
	public static final int MSG_LOCAL_PLAYBACK_CALLBACK = 160; // 등록 로컬
																// 재생
																// callback
	public static final int MSG_LOCAL_PLAYBACK_CALLBACK_FAIL = 260; // 오픈 로컬
																	// 재생
																	// callback실패
	public static final int MSG_LOCAL_PLAYBACK_START = 161; // 로컬 재생 시작
	public static final int MSG_LOCAL_PLAYBACK_START_FAIL = 261; // 로컬 재생
																	// 오픈
																	// 실패
	public static final int MSG_LOCAL_PLAYBACK_STOP = 162; // 로컬 재생 종료
	public static final int MSG_LOCAL_PLAYBACK_STOP_FAIL = 262; // 오픈 로컬 재생 종료
																	// 실패
	public static final int MSG_LOCAL_PLAYBACK_PAUSE = 163; // 로컬 재생 일시정지
	public static final int MSG_LOCAL_PLAYBACK_PAUSE_FAIL = 263; // 로컬 재생
																	// 일시정지
																	// 실패
	public static final int MSG_LOCAL_PLAYBACK_RESUME = 164; // 로컬 재생 다시 시작
	public static final int MSG_LOCAL_PLAYBACK_RESUME_FAIL = 264; // 로컬 재생 다시
																	// 시작 실패
	public static final int MSG_LOCAL_PLAYBACK_POSITION_FAIL = 265; // 로컬 재생
																		// 진행정보
																		// 통지 실패
	public static final int MSG_PLAYBACK_POSITION = 165; // 서버클라이언트 진행정보 통지
	/**
	 * The remote playback pairs are 168/268 through 171/271, keeping the + 100 offset.
	 */
	public static final int MSG_REMOTE_PLAYBACK_START = 168;// 서버클라이언트 친 녹화 재생
																// 오픈
	public static final int MSG_REMOTE_PLAYBACK_START_FAIL = 268;// 서버클라이언트
																	// 친 녹화
																	// 재생 오픈 실패
	public static final int MSG_REMOTE_PLAYBACK_PAUSE = 169; // 서버클라이언트 녹화
																// 재생 일시정지
	public static final int MSG_REMOTE_PLAYBACK_PAUSE_FAIL = 269; // 서버클라이언트
																	// 녹화 재생
																	// 일시정지 실패
	public static final int MSG_REMOTE_PLAYBACK_RESUME = 170; // 서버클라이언트 녹화
																// 재생 다시 시작
	public static final int MSG_REMOTE_PLAYBACK_RESUME_FAIL = 270; // 서버클라이언트
																	// 녹화 재생
																	// 다시 시작 실패
	public static final int MSG_REMOTE_PLAYBACK_STOP = 171; // 서버클라이언트 녹화 재생
															// 종료（Stream재송신 종료）
	public static final int MSG_REMOTE_PLAYBACK_STOP_FAIL = 271; // 서버클라이언트
																	// 녹화 재생
																	// 종료 실패

	// 本地화된 브로드 캐스트 정의
	public static final String PUSH_BROADCAST_MSG_NOT_READ = "com.syrovan.push.PUSH_MSG_NOT_READ";// 읽지
																										// 않은
																										// 메세지
	public static final String PUSH_BROADCAST_START_RUNNING = "com.syrovan.push.PUSH_START_RUNNING";// 푸시
																										// 서비스
																										// 시작
	public static final String PUSH_BROADCAST_STOP_RUNNING = "com.syrovan.push.PUSH_STOP_RUNNING";// 푸시
																										// 서비스
																										// 종료

	public static final String PUSH_NOTIFACATION_CANCEL = "com.syrovan.push.PUSH_NOTIFACATION_CANCEL";// 알람
																											// 소멸

	// 서버 푸시 서비스 intent 용 key 값
	public static final String PUSH_INTENT_USER = "user";

	// Push服务
	public static final String PUSH_MSG_CLASS_NAME = "com.syrovan.push.PushService";
	/**
	 * Push switch states are 0 (off) and 1 (on).
	 */
	public static final int PUSH_SERVICE_OFF = 0;
	public static final int PUSH_SERVICE_ON = 1;
	public static final String PUSH_MSG_NOT_READ = "not_read";

	// 설정
	public static final int MENU_ID_SETTING = 1001;
	// 감시
	public static final int MENU_ID_MONITOR = 1002;
	// 더 보기
	public static final int MENU_ID_MORE = 1003;
	// 감시 재생
	public static final int MENU_ID_HISTORY = 1004;
	// 공유
	public static final int MENU_ID_SHARE = 1027;
	// 로그인으로 돌아갔다
	public static final int MENU_ID_LOGINOUT = 1007;
	// 종료
	public static final int MENU_ID_EXIT = 1006;
	
	/**
	 * View ids use the 2001-2003 range, apart from the 1xxx menu ids above.
	 */
	public static final int MENU_ID_PICVIEW = 2002;// 카메라 보기
	public static final int MENU_ID_LISTVIEW = 2001;// 목록 보이기
	public static final int MENU_ID_MAPVIEW = 2003;// 지도 보기

	// 팝업 창 선택 알람시간
	public static final int INTENT_SELECT_ALARM_TIME = 40;

	// 接收도의 카메라 권한 새로고침신호
	public static final String EXTRA_REFRESH_DEVICE_LIST = "refresh_device_list";
	// 부모 화면부터 자식화면까지 저장매개변수 및 설정 매개변수 송신
	public static final String EXTRA_NODE_ID = "nodeId";
	public static final String EXTRA_VIDEO_STREAM = "video_stream";
	public static final String EXTRA_CHANNEL = "channel";
	public static final int MAX_LENGTH_DEVICE_NAME = 20;
	public static final int MAX_DEVICE_SUPPORT = 1;

	// Handler 사용하  Message
	public static final int MSG_CHECK_NEW_VERSION = 1003;
	public static final int MSG_SWITCH_AD = 1007;
	public static final int MSG_LOADING_TEXT = 1008;
	public static final int MSG_REFRESH_LIST = 1009;
	public static final int MSG_COUNT_DOWN = 1010;
	/**
	 * MSG_TIME_OUT and MSG_TIME_OUT_0 are distinct codes (1011 and 1012), so a handler must test
	 * for each one separately.
	 */
	public static final int MSG_TIME_OUT = 1011;
	public static final int MSG_TIME_OUT_0 = 1012;
	public static final int MSG_USER_IS_EXIST = 1013;
	public static final int MSG_USER_IS_NOT_EXIST = 1014;
	public static final int MSG_REGISTER_SUCCESS = 1015;
	public static final int MSG_REGISTER_FAIL = 1016;
	public static final int MSG_RETRIEVE_SUCCESS = 1017;
	public static final int MSG_RETRIEVE_FAIL = 1018;
	public static final int MSG_GET_CODE_SUCCESS = 1019;
	public static final int MSG_GET_CODE_FAIL = 1020;
	public static final int MSG_NO_RIGHT_ACCESS = 1021;
	public static final int MSG_NETWORK_AVAILABLE = 1022;	
	public static final int MSG_NETWORK_UNAVAILABLE = 1023;
	public static final int MSG_NETWORK_ERROR = 1024;
	public static final int MSG_NETWORK_RECOVERY = 1025;
	public static final int MSG_CLEAR_LOADING_ANIMATION = 1026;
	public static final int MSG_SHOW_VIDEO_HELP_PROMPT = 1027;
	public static final int MSG_PLAY_SWITCH_VIDEO = 1028;
	public static final int MSG_PLAY_SWITCH_HD_SD = 1030;

	/**
	 * UI codes 310-324 lie outside the 1xx/2xx engine range and the 1xxx block, so they can share
	 * a handler with either.
	 */
	public static final int MSG_SET_TOOLBAR = 312;// 设工具栏
	public static final int MSG_NO_OPERATION = 311;
	public static final int MSG_HELP_ANIMATION = 310;// 帮助 动画
	public static final int MSG_SHOW_RECORD_TIME = 324;// 显示녹화 시간
	
	/**
	 * The launch-picture pair uses failure = success + 1 (322/323), not + 100.
	 */
	public static final int MSG_SHOW_LAUNCH_PIC = 322;
	public static final int MSG_SHOW_LAUNCH_PIC_FAIL = 323;
	
}
