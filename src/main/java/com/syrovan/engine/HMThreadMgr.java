/*
 * Moves each blocking native SDK call of HMEngine off the calling thread and reports its outcome
 * to an activity's Handler as a bare message id. Each thread_ method hands one Runnable to the
 * executor from HMPool.getPool() and returns at once. The Runnable makes one or two engine calls,
 * logs under tag "see1000", and picks a success id or its _FAIL partner from HMMsgDefines. sendMsg
 * then posts that id to one of four handlers on the activity stored by setMsgHandler, so that
 * activity must be registered before any task finishes. Nothing in the class orders separate
 * submissions against each other.
 */
package com.syrovan.engine;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Class Name: HMThreadMgr
 * Description: 线程管理类，利用线程池异步管理所有需要耗时的操作
 */
public class HMThreadMgr {

    /**
     * Receiver of every result; stays null until setMsgHandler runs. Tasks read it when they
     * finish, not when they are submitted. A task still pending when setMsgHandler swaps the
     * activity reports to the new one. A task that finishes while the field is null throws
     * NullPointerException on the worker thread instead of posting anything.
     */
    private HMBaseActivity mHmHandleMsg = null;

    /**
     * 设置接收结果消息的界面
     *
     * @param h
     */
    public void setMsgHandler(HMBaseActivity h) {
        // Only this method writes the field. Each call replaces the previous receiver outright,
        // and passing null leaves later-finishing tasks with no activity to read a handler from.
        this.mHmHandleMsg = h;
    }

    /**
     * 初始化SDK
     */
    public void thread_init() {
        // execute only queues the work, so thread_init returns before jni_init has run. The caller
        // learns the outcome only when MSG_INIT or MSG_INIT_FAIL later arrives on mSubHandler.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // Zero is the only success value; any other return, negative or positive, takes
                // the failure branch. The code itself is neither logged nor forwarded, so the
                // receiver sees only which of the two ids arrived.
                int ret = HMEngine.getEngine().jni_init();
                if (0 != ret) {
                    Log.e("see1000", "Initialize HM SDK fail.");
                    // mSubHandler is read at this moment on the worker thread. If that field is
                    // null, sendMsg drops the message and no result reaches the activity.
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_INIT_FAIL);
                } else {
                    Log.i("see1000", "Initialize HM SDK success.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_INIT);
                }
            }
        });
    }

    /**
     * 销毁SDK
     */
    public void thread_uninit() {
        // Uninit is queued like every other call, so this class does not make earlier submissions
        // finish before it runs. A caller that needs them done first has to wait for their result
        // messages before calling this.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // Same zero-means-success rule as init: a return of -1 and a return of 3 both end
                // in MSG_UNINIT_FAIL.
                int ret = HMEngine.getEngine().jni_uninit();
                if (0 != ret) {
                    Log.e("see1000", "Un-initialize HM SDK fail.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_UNINIT_FAIL);
                } else {
                    Log.i("see1000", "Un-initialize HM SDK success.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_UNINIT);
                }
            }
        });
    }

    /**
     * 获取APK升级信息
     */
    public void thread_getAPKUpgradeInfo() {
        // Takes no arguments and hands nothing back beyond the message id, so whatever the native
        // side learns about the upgrade stays with HMEngine.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // Only the int status is checked here; the task never looks at or forwards any
                // upgrade details itself.
                int ret = HMEngine.getEngine().jni_getAPKUpgradeInfo();
                if (0 != ret) {
                    Log.e("see1000", "Get APK upgrade information fail.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_GET_UPGRADE_INFO_FAIL);
                } else {
                    Log.i("see1000", "Get APK upgrade information success.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_GET_UPGRADE_INFO);
                }
            }
        });
    }

    /**
     * 连接服务器
     */
    public void thread_connectServer() {
        // Connect and disconnect are separate submissions with no shared flag in this class.
        // Calling both in quick succession yields two independent results, whose arrival order is
        // set by the executor and the native calls rather than by call order.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // A non-zero return such as 1 or -2 posts MSG_CONNECT_SERVER_FAIL; only 0 posts
                // MSG_CONNECT_SERVER.
                int ret = HMEngine.getEngine().jni_connectServer();
                if (0 != ret) {
                    Log.e("see1000", "Connect server fail.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_CONNECT_SERVER_FAIL);
                } else {
                    Log.i("see1000", "Connect server success.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_CONNECT_SERVER);
                }
            }
        });
    }

    /**
     * 断开服务器
     */
    public void thread_disconnectServer() {
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // Routed to mSubHandler like connect, so one activity handler sees both ends of
                // the connection lifecycle.
                int ret = HMEngine.getEngine().jni_disconnectServer();
                if (0 != ret) {
                    Log.e("see1000", "Disconnect server fail.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_DISCONNECT_SERVER_FAIL);
                } else {
                    Log.i("see1000", "Disconnect server success.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_DISCONNECT_SERVER);
                }
            }
        });
    }

    /**
     * 获取设备列表
     */
    public void thread_getDeviceList() {
        // Success means only that jni_getDeviceList returned 0. The list itself does not travel in
        // the message, which carries just MSG_GET_DEVICE_LIST.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_getDeviceList();
                if (0 != ret) {
                    Log.e("see1000", "Get device list fail.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_GET_DEVICE_LIST_FAIL);
                } else {
                    Log.i("see1000", "Get device list success.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_GET_DEVICE_LIST);
                }
            }
        });
    }

    /**
     * 获取用户信息
     */
    public void thread_getUserInfo() {
        // Routed to mSubHandler along with the account and server calls above; the user
        // information is not carried in the posted message.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_getUserInfo();
                if (0 != ret) {
                    Log.e("see1000", "Get user information fail.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_GET_USER_INFO_FAIL);
                } else {
                    Log.i("see1000", "Get user information success.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_GET_USER_INFO);
                }
            }
        });
    }

    /**
     * 获取中转信息
     */
    public void thread_getTransferInfo() {
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // Same status-only check as the other tasks; the int is the sole value returned to
                // this code.
                int ret = HMEngine.getEngine().jni_getTransferInfo();
                if (0 != ret) {
                    // This is the only failure log in the class that appends the numeric return
                    // code. A return of 5 logs "Get transfer information fail.5", yet the posted
                    // message is still just MSG_GET_TRANSFER_INFO_FAIL.
                    Log.e("see1000", "Get transfer information fail." + ret);
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_GET_TRANSFER_INFO_FAIL);
                } else {
                    Log.i("see1000", "Get transfer information success.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_GET_TRANSFER_INFO);
                }
            }
        });
    }

    /**
     * 获取设备树
     */
    public void thread_getTree() {
        // The tree calls below (get, sort, filter, release) report on mSubHandler, each with its
        // own id pair.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_getTree();
                if (0 != ret) {
                    Log.e("see1000", "Get tree fail.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_GET_TREE_FAIL);
                } else {
                    Log.i("see1000", "Get tree success.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_GET_TREE);
                }
            }
        });
    }

    /**
     * 排序设备树
     */
    public void thread_sortTree() {
        // Nothing here makes sort wait for an earlier thread_getTree to finish. Any such order has
        // to come from the caller, for example by submitting this only after MSG_GET_TREE has been
        // handled.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_sortTree();
                if (0 != ret) {
                    Log.e("see1000", "Sort tree fail.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_SORT_TREE_FAIL);
                } else {
                    Log.i("see1000", "Sort tree success.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_SORT_TREE);
                }
            }
        });

    }

    /**
     * 筛选出包含关键字的树节点
     */
    public void thread_filterTree() {
        // Takes no keyword argument and passes none to jni_filterTree, so the keyword it filters
        // by is not supplied through this method.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_filterTree();
                if (0 != ret) {
                    Log.e("see1000", "Filter tree by keywords fail.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_FILTER_TREE_FAIL);
                } else {
                    Log.i("see1000", "Filter tree by keywords success.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_FILTER_TREE);
                }
            }
        });
    }

    /**
     * 绑定设备
     */
    public void thread_bindDevice() {
        // Takes no parameters; which device is bound is not passed through this method or the
        // native call.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_bindDevice();
                if (0 != ret) {
                    Log.e("see1000", "Bind device fail.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_BIND_DEVICE_FAIL);
                } else {
                    Log.i("see1000", "Bind device success.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_BIND_DEVICE);
                }
            }
        });
    }

    /**
     * 解绑设备
     */
    public void thread_unbindDevice() {
        // Mirrors bind with its own id pair, MSG_UNBIND_DEVICE and MSG_UNBIND_DEVICE_FAIL.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_unbindDevice();
                if (0 != ret) {
                    Log.e("see1000", "Unbind device fail.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_UNBIND_DEVICE_FAIL);
                } else {
                    Log.i("see1000", "Unbind device success.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_UNBIND_DEVICE);
                }
            }
        });
    }

    /**
     * 修改设备名称
     */
    public void thread_modifyDeviceName() {
        // Like bind and unbind, takes no parameters; neither the device nor the new name is passed
        // through this method.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_modifyDeviceName();
                if (0 != ret) {
                    Log.e("see1000", "Modify device name fail.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_MODIFY_DEVICE_NAME_FAIL);
                } else {
                    Log.i("see1000", "Modify device name success.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_MODIFY_DEVICE_NAME);
                }
            }
        });
    }

    /**
     * 释放设备树
     */
    public void thread_releaseTree() {
        // Queued like the other tree calls. If a sort or filter task is still pending, this class
        // does not hold release back until that task has finished.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_releaseTree();
                if (0 != ret) {
                    Log.e("see1000", "Release tree fail.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_RELEASE_TREE_FAIL);
                } else {
                    Log.i("see1000", "Release tree success.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_RELEASE_TREE);
                }
            }
        });
    }

    /**
     * 持久化user token
     */
    public void thread_saveToken() {
        // Runs the native save off the calling thread and reports MSG_SAVE_TOKEN or
        // MSG_SAVE_TOKEN_FAIL to mSubHandler.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_saveToken();
                if (0 != ret) {
                    Log.e("see1000", "Save token fail.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_SAVE_TOKEN_FAIL);
                } else {
                    Log.e("see1000", "Save token success.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_SAVE_TOKEN);
                }
            }
        });
    }

    /**
     * 设置服务器加密模式
     */
    public void thread_setServerPrivacy() {
        // The privacy mode to set is not an argument here; jni_setServerPrivacy is called with
        // nothing.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_setServerPrivacy();
                if (0 != ret) {
                    Log.e("see1000", "Set server privacy fail.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_SET_SERVER_PRIVACY_FAIL);
                } else {
                    Log.i("see1000", "Set server privacy success.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_SET_SERVER_PRIVACY);
                }
            }
        });
    }

    /**
     * 检查用户是否存在
     */
    public void thread_isUserExist() {
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_isUserExist();
                // Unlike the other tasks, only -1 counts as failure. A return of 0, 1 or any other
                // value except -1 takes the success branch and posts MSG_IS_USER_EXIST.
                if (-1 == ret) {
                    Log.e("see1000", "Check if the user is exist fail.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_IS_USER_EXIST_FAIL);
                } else {
                    Log.i("see1000", "Check if the user is exist success.");
                    // The native return value is not forwarded, so this id only says the check
                    // completed. Whether the user exists cannot be read from the message.
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_IS_USER_EXIST);
                }
            }
        });
    }

    /**
     * 根据手机号注册用户
     */
    public void thread_registerByMobile() {
        // No phone number or password is passed here; the native call takes no arguments.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_registerByMobile();
                if (0 != ret) {
                    Log.e("see1000", "Register by mobile fail.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_REGISTER_BY_MOBILE_FAIL);
                } else {
                    Log.i("see1000", "Register by mobile success.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_REGISTER_BY_MOBILE);
                }
            }
        });
    }

    /**
     * 根据邮箱注册用户
     */
    public void thread_registerByEmail() {
        // Same shape as mobile registration, reporting MSG_REGISTER_BY_EMAIL or its _FAIL partner.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_registerByEmail();
                if (0 != ret) {
                    Log.e("see1000", "Register by email fail.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_REGISTER_BY_EMAIL_FAIL);
                } else {
                    Log.i("see1000", "Register by email success.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_REGISTER_BY_EMAIL);
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    public void thread_requestCaptcha() {
        // Captcha requests report to mSubHandler; the captcha value is not carried in the message.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_requestCaptcha();
                if (0 != ret) {
                    Log.e("see1000", "Request captcha fail.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_REQUEST_CAPTCHA_FAIL);
                } else {
                    Log.i("see1000", "Request captcha success.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_REQUEST_CAPTCHA);
                }
            }
        });
    }

    /**
     * 获取认证验证码
     */
    public void thread_requestAuthCaptcha() {
        // Separate id pair from thread_requestCaptcha, so a receiver can tell which of the two
        // requests finished.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_requestAuthCaptcha();
                if (0 != ret) {
                    Log.e("see1000", "Request auth captcha fail.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_REQUEST_AUTH_CAPTCHA_FAIL);
                } else {
                    Log.i("see1000", "Request  auth captcha success.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_REQUEST_AUTH_CAPTCHA);
                }
            }
        });
    }

    /**
     * Function Name: thread_resetPasswordByEmail
     * Description: 通过邮箱重置密码
     */
    public void thread_resetPasswordByEmail() {
        // Reports MSG_RESET_PWD_BY_EMAIL or MSG_RESET_PWD_BY_EMAIL_FAIL; the reset details are not
        // parameters of this method.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_resetPasswordByEmail();
                if (0 != ret) {
                    Log.e("see1000", "Reset password by email fail.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_RESET_PWD_BY_EMAIL_FAIL);
                } else {
                    Log.i("see1000", "Reset password by email success.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_RESET_PWD_BY_EMAIL);
                }
            }
        });
    }

    /**
     * Function Name: thread_resetPasswordByMobile
     * Description: 通过手机重置密码
     */
    public void thread_resetPasswordByMobile() {
        // Companion of the email reset with its own MSG_RESET_PWD_BY_MOBILE id pair.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_resetPasswordByMobile();
                if (0 != ret) {
                    Log.e("see1000", "Reset password by mobile fail.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_RESET_PWD_BY_MOBILE_FAIL);
                } else {
                    Log.i("see1000", "Reset password by mobile success.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_RESET_PWD_BY_MOBILE);
                }
            }
        });
    }

    /**
     * 局域网搜索
     * 打开并运行搜索
     */
    public void thread_openLanSearch() {
        // Two native steps in one task: open, then run, with run attempted only when open returned
        // 0.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_openLanSearch();
                // If open fails, jni_runLanSearch is never called and the task ends after posting
                // the failure.
                if (0 != ret) {
                    Log.e("see1000", "Open lan search fail.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_OPEN_LAN_SEARCH_FAIL);
                } else {
                    // Run starts only after a successful open. If run then fails, the search
                    // opened a step earlier is not closed by this task.
                    ret = HMEngine.getEngine().jni_runLanSearch();
                    if (0 != ret) {
                        Log.e("see1000", "Run lan search fail.");
                        // Both failure paths post the same MSG_OPEN_LAN_SEARCH_FAIL. For example,
                        // open returning 0 and run returning 3 looks to the receiver exactly like
                        // open returning 3.
                        sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_OPEN_LAN_SEARCH_FAIL);
                    } else {
                        Log.i("see1000", "Run lan search success.");
                        // Success needs both calls to return 0; only then is MSG_OPEN_LAN_SEARCH
                        // posted.
                        sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_OPEN_LAN_SEARCH);
                    }
                }
            }
        });
    }

    /**
     * 局域网搜索
     * 关闭搜索
     */
    public void thread_closeLanSearch() {
        // A single native call with no run step, reporting on mSubHandler like the open.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_closeLanSearch();
                if (0 != ret) {
                    Log.e("see1000", "Close lan search fail.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_CLOSE_LAN_SEARCH_FAIL);
                } else {
                    Log.i("see1000", "Close lan search success.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_CLOSE_LAN_SEARCH);
                }
            }
        });
    }

    /**
     * 局域网搜索
     * 获取wifi配置
     */
    public void thread_getWifiConfig() {
        // The wifi configuration read here is not part of the message; the task only signals
        // completion.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_getWifiConfig();
                if (0 != ret) {
                    Log.e("see1000", "Get wifi config fail.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_GET_WIFI_CONFIG_FAIL);
                } else {
                    Log.i("see1000", "Get wifi config success.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_GET_WIFI_CONFIG);
                }
            }
        });
    }

    /**
     * 局域网搜索
     * 设置wifi配置
     */
    public void thread_setWifiConfig() {
        // Called with no arguments, so the configuration to apply is not supplied by this method.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_setWifiConfig();
                if (0 != ret) {
                    Log.e("see1000", "Set wifi config fail.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_SET_WIFI_CONFIG_FAIL);
                } else {
                    Log.i("see1000", "Set wifi config success.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_SET_WIFI_CONFIG);
                }
            }
        });
    }

    /**
     * 局域网搜索
     * 设置设备加密模式
     */
    public void thread_setDevicePrivacy() {
        // Device privacy reports to mSubHandler, the same handler as thread_setServerPrivacy, but
        // with its own id pair.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_setDevicePrivacy();
                if (0 != ret) {
                    Log.e("see1000", "Set device privacy fail.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_SET_DEVICE_PRIVACY_FAIL);
                } else {
                    Log.i("see1000", "Set device privacy success.");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_SET_DEVICE_PRIVACY);
                }
            }
        });
    }

    /**
     * 启动本地回放
     */
    public void thread_startLocalPlayback() {
        // The local playback calls report to mSubHandler, while the remote playback calls further
        // down report to mVideoHandler.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_startLocalPlayback();
                if (0 != ret) {
                    Log.e("see1000", "Start local playback fail");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_LOCAL_PLAYBACK_START_FAIL);
                } else {
                    Log.i("see1000", "Start local playback success");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_LOCAL_PLAYBACK_START);
                }
            }
        });
    }

    /**
     * 停止本地回放
     */
    public void thread_stopLocalPlayback() {
        // Stop has its own id pair, separate from pause; no local playback state is tracked in
        // this class.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_stopLocalPlayback();
                if (0 != ret) {
                    Log.e("see1000", "Stop local playback fail");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_LOCAL_PLAYBACK_STOP_FAIL);
                } else {
                    Log.i("see1000", "Stop local playback success");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_LOCAL_PLAYBACK_STOP);
                }
            }
        });
    }

    /**
     * 暂停本地回放
     */
    public void thread_pauseLocalPlayback() {
        // Pause and resume are independent submissions. Nothing here checks that playback was
        // started first.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_pauseLocalPlayback();
                if (0 != ret) {
                    Log.e("see1000", "Pause playback fail");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_LOCAL_PLAYBACK_PAUSE_FAIL);
                } else {
                    Log.i("see1000", "Pause playback success");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_LOCAL_PLAYBACK_PAUSE);
                }
            }
        });
    }

    /**
     * 恢复本地回放
     */
    public void thread_resumeLocalPlayback() {
        // Reports MSG_LOCAL_PLAYBACK_RESUME or its _FAIL partner to mSubHandler.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_resumeLocalPlayback();
                if (0 != ret) {
                    Log.e("see1000", "Resume playback fail");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_LOCAL_PLAYBACK_RESUME_FAIL);
                } else {
                    Log.i("see1000", "Resume playback success");
                    sendMsg(mHmHandleMsg.mSubHandler, HMMsgDefines.MSG_LOCAL_PLAYBACK_RESUME);
                }
            }
        });
    }

    /**
     * 打开查找远程文件
     */
    public void thread_OpenFindRemoteFile() {
        // The remote file search is split over three methods (open, next, close), each queued and
        // reported separately.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // The open step calls jni_OpenFindRemoteFile. It reports 172 or 272, and these
                // are the codes to wait for before calling thread_findRemoteNextFile.
                int ret = HMEngine.getEngine().jni_OpenFindRemoteFile();
                if (0 != ret) {
                    Log.e("see1000", "Find remote file handle fail.");
                    // From here on, results go to mVideoHandler instead of mSubHandler. An
                    // activity that handles remote-file ids only on mSubHandler will never see
                    // them.
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_OPEN_REMOTE_FILE_FAIL);
                } else {
                    Log.i("see1000", "Find remote file handle success.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_OPEN_REMOTE_FILE);
                }
            }
        });
    }

    /**
     * 查找远程文件
     */
    public void thread_findRemoteNextFile() {
        // Each call queues exactly one jni_findRemoteNextFile call and yields one message.
        // Stepping through several results therefore takes one thread_findRemoteNextFile call per
        // step.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_findRemoteNextFile();
                if (0 != ret) {
                    Log.e("see1000", "Find remote next file fail.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_FIND_REMOTE_FILE_FAIL);
                } else {
                    Log.i("see1000", "Find remote next file success.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_FIND_REMOTE_FILE);
                }
            }
        });
    }

    /**
     * 关闭查找远程文件
     */
    public void thread_CloseFindRemoteFile() {
        // Closing is a separate task, so this class does not make it wait for a pending find-next
        // task to finish.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_CloseFindRemoteFile();
                if (0 != ret) {
                    Log.e("see1000", "Close remote file handle fail.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_CLOSE_REMOTE_FILE_FAIL);
                } else {
                    Log.i("see1000", "Close remote file handle success.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_CLOSE_REMOTE_FILE);
                }
            }
        });
    }

    /**
     * 启动远程回放
     */
    public void thread_startRemotePlayback() {
        // Remote playback start reports MSG_REMOTE_PLAYBACK_START or its _FAIL partner to
        // mVideoHandler.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_startRemotePlayback();
                if (0 != ret) {
                    Log.e("see1000", "Start remote playback fail.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_REMOTE_PLAYBACK_START_FAIL);
                } else {
                    Log.i("see1000", "Start remote playback success.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_REMOTE_PLAYBACK_START);
                }
            }
        });
    }

    /**
     * 暂停远程回放
     */
    public void thread_pauseRemotePlayback() {
        // No state is checked before the native call; whether playback is running is left to
        // jni_pauseRemotePlayback.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_pauseRemotePlayback();
                if (0 != ret) {
                    Log.e("see1000", "Pause remote playback fail.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_REMOTE_PLAYBACK_PAUSE_FAIL);
                } else {
                    Log.i("see1000", "Pause remote playback success.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_REMOTE_PLAYBACK_PAUSE);
                }
            }
        });
    }

    /**
     * 恢复远程回放
     */
    public void thread_resumeRemotePlayback() {
        // Reports MSG_REMOTE_PLAYBACK_RESUME or MSG_REMOTE_PLAYBACK_RESUME_FAIL.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_resumeRemotePlayback();
                if (0 != ret) {
                    Log.e("see1000", "Resume remote playback fail.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_REMOTE_PLAYBACK_RESUME_FAIL);
                } else {
                    Log.i("see1000", "Resume remote playback success.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_REMOTE_PLAYBACK_RESUME);
                }
            }
        });
    }

    /**
     * 单步播放远程回放
     */
    public void thread_stepRemotePlayback() {
        // One submission performs one native step call; repeated stepping queues one task per
        // step.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_stepRemotePlayback();
                if (0 != ret) {
                    Log.e("see1000", "Step remote playback fail.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_REMOTE_PLAYBACK_RESUME_FAIL);
                } else {
                    Log.i("see1000", "Step remote playback success.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_REMOTE_PLAYBACK_RESUME);
                }
            }
        });
    }

    /**
     * 停止远程回放
     */
    public void thread_stopRemotePlayback() {
        // Stop reports on its own MSG_REMOTE_PLAYBACK_STOP pair to mVideoHandler.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_stopRemotePlayback();
                if (0 != ret) {
                    Log.e("see1000", "Stop remote playback fail.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_REMOTE_PLAYBACK_STOP_FAIL);
                } else {
                    Log.i("see1000", "Stop remote playback success.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_REMOTE_PLAYBACK_STOP);
                }
            }
        });
    }

    /**
     * 登录
     */
    public void thread_login() {
        // The three login variants report on distinct id pairs (MSG_LOGIN, MSG_LOGINEX,
        // MSG_LOGIN_WITH_STAT), so a receiver must match the id of the variant it called.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_login();
                if (0 != ret) {
                    Log.e("see1000", "Login device fail.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_LOGIN_FAIL);
                } else {
                    Log.i("see1000", "Login device success.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_LOGIN);
                }
            }
        });
    }

    /**
     * 扩展登录
     */
    public void thread_loginEx() {
        // Same flow as thread_login but with the MSG_LOGINEX pair; no credentials pass through
        // this method.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_loginEx();
                if (0 != ret) {
                    Log.e("see1000", "Login device with device id fail.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_LOGINEX_FAIL);
                } else {
                    Log.i("see1000", "Login device with device id success.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_LOGINEX);
                }
            }
        });
    }

    /**
     * 带状态的登录
     */
    public void thread_loginWithStat() {
        // Third login variant; its outcome comes only as MSG_LOGIN_WITH_STAT or
        // MSG_LOGIN_WITH_STAT_FAIL.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_loginWithStat();
                if (0 != ret) {
                    Log.e("see1000", "Login device with stat fail.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_LOGIN_WITH_STAT_FAIL);
                } else {
                    Log.i("see1000", "Login device with stat success.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_LOGIN_WITH_STAT);
                }
            }
        });
    }

    /**
     * 注销
     */
    public void thread_logout() {
        // Logout is not tied to any login in this class. It simply queues jni_logout and reports
        // to mVideoHandler.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_logout();
                if (0 != ret) {
                    Log.e("see1000", "Logout device fail.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_LOGOUT_FAIL);
                } else {
                    Log.i("see1000", "Logout device success.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_LOGOUT);
                }
            }
        });
    }

    /**
     * 获取设备信息
     */
    public void thread_getDeviceInfo() {
        // The device information fetched is not carried in the message; only the status decides
        // which id is posted.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_getDeviceInfo();
                if (0 != ret) {
                    Log.e("see1000", "Get device information fail.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_GET_DEVICE_INFO_FAIL);
                } else {
                    Log.i("see1000", "Get device information success.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_GET_DEVICE_INFO);
                }
            }
        });
    }

    /**
     * 获取通道数
     */
    public void thread_getChannelCapacity() {
        // The channel count is not returned through this task. A 0 return means the native call
        // succeeded, not that there are zero channels.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_getChannelCapacity();
                if (0 != ret) {
                    Log.e("see1000", "Get channel capacity fail.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_GET_CHANNEL_CAPACITY_FAIL);
                } else {
                    Log.i("see1000", "Get channel capacity success.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_GET_CHANNEL_CAPACITY);
                }
            }
        });
    }

    /**
     * 启动视频监视
     */
    public void thread_startVideo() {
        // Video start and stop report to mVideoHandler with separate id pairs.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_startVideo();
                if (0 != ret) {
                    Log.e("see1000", "Start play video fail.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_START_VIDEO_FAIL);
                } else {
                    Log.i("see1000", "Start play video success.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_START_VIDEO);
                }
            }
        });
    }

    /**
     * 停止视频监视
     */
    public void thread_stopVideo() {
        // Independent of any pending start task; stopping is queued and reported on its own.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_stopVideo();
                if (0 != ret) {
                    Log.e("see1000", "Stop play video fail.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_STOP_VIDEO_FAIL);
                } else {
                    Log.i("see1000", "Stop play video success.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_STOP_VIDEO);
                }
            }
        });
    }

    /**
     * 在线切换码流
     */
    public void thread_switchHDSD() {
        // The stream to switch to is not a parameter here, so which quality results is set inside
        // the native call.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_switchHDSD();
                if (0 != ret) {
                    Log.e("see1000", "Switch HD SD fail.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_SWITCH_HD_SD_FAIL);
                } else {
                    Log.i("see1000", "Switch HD SD success.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_SWITCH_HD_SD);
                }
            }
        });
    }

    /**
     * 获取报警状态
     */
    public void thread_getAlarmState() {
        // The alarm state itself is not forwarded; the id only reports whether the query returned
        // 0.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_getAlarmState();
                if (0 != ret) {
                    Log.e("see1000", "Get alarm state fail.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_GET_ALARM_STATE_FAIL);
                } else {
                    Log.i("see1000", "Get alarm state success.");
                    sendMsg(mHmHandleMsg.mVideoHandler, HMMsgDefines.MSG_GET_ALARM_STATE);
                }
            }
        });
    }

    /**
     * 启动监听音频
     */
    public void thread_startAudio() {
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_startAudio();
                if (0 != ret) {
                    Log.e("see1000", "Start play audio fail.");
                    // Audio and talk results go to mAudioHandler, a third handler distinct from
                    // the sub and video handlers.
                    sendMsg(mHmHandleMsg.mAudioHandler, HMMsgDefines.MSG_START_AUDIO_FAIL);
                } else {
                    Log.i("see1000", "Start play audio success.");
                    sendMsg(mHmHandleMsg.mAudioHandler, HMMsgDefines.MSG_START_AUDIO);
                }
            }
        });
    }

    /**
     * 停止监听音频
     */
    public void thread_stopAudio() {
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // Stop audio has its own id pair, MSG_STOP_AUDIO and MSG_STOP_AUDIO_FAIL.
                int ret = HMEngine.getEngine().jni_stopAudio();
                if (0 != ret) {
                    Log.e("see1000", "Close audio fail.");
                    sendMsg(mHmHandleMsg.mAudioHandler, HMMsgDefines.MSG_STOP_AUDIO_FAIL);
                } else {
                    Log.i("see1000", "Close audio success.");
                    sendMsg(mHmHandleMsg.mAudioHandler, HMMsgDefines.MSG_STOP_AUDIO);
                }
            }
        });
    }

    /**
     * 启动语音对讲
     */
    public void thread_startTalk() {
        // Talk reports to mAudioHandler as well, with the MSG_START_TALK pair.
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_startTalk();
                if (0 != ret) {
                    Log.e("see1000", "Start talk fail.");
                    sendMsg(mHmHandleMsg.mAudioHandler, HMMsgDefines.MSG_START_TALK_FAIL);
                } else {
                    Log.i("see1000", "Start talk success.");
                    sendMsg(mHmHandleMsg.mAudioHandler, HMMsgDefines.MSG_START_TALK);
                }
            }
        });
    }

    /**
     * 关闭语音对讲
     */
    public void thread_stopTalk() {
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // Reports MSG_STOP_TALK or MSG_STOP_TALK_FAIL.
                int ret = HMEngine.getEngine().jni_stopTalk();
                if (0 != ret) {
                    Log.e("see1000", "Close talk fail.");
                    sendMsg(mHmHandleMsg.mAudioHandler, HMMsgDefines.MSG_STOP_TALK_FAIL);
                } else {
                    Log.i("see1000", "Close talk success.");
                    sendMsg(mHmHandleMsg.mAudioHandler, HMMsgDefines.MSG_STOP_TALK);
                }
            }
        });
    }

    /**
     * 启动报警
     */
    public void thread_startAlarm() {
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                int ret = HMEngine.getEngine().jni_startAlarm();
                if (0 != ret) {
                    Log.e("see1000", "Start alarm fail.");
                    // Alarm, arming, capture and record results go to mOtherHandler, the fourth
                    // handler used by this class.
                    sendMsg(mHmHandleMsg.mOtherHandler, HMMsgDefines.MSG_START_ALARM_FAIL);
                } else {
                    Log.i("see1000", "Start alarm success.");
                    sendMsg(mHmHandleMsg.mOtherHandler, HMMsgDefines.MSG_START_ALARM);
                }
            }
        });

    }

    /**
     * 关闭报警
     */
    public void thread_stopAlarm() {
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // Stop alarm is queued independently of any start task still pending.
                int ret = HMEngine.getEngine().jni_stopAlarm();
                if (0 != ret) {
                    Log.e("see1000", "Close alarm fail.");
                    sendMsg(mHmHandleMsg.mOtherHandler, HMMsgDefines.MSG_STOP_ALARM_FAIL);
                } else {
                    Log.i("see1000", "Close alarm success.");
                    sendMsg(mHmHandleMsg.mOtherHandler, HMMsgDefines.MSG_STOP_ALARM);
                }
            }
        });
    }

    /**
     * 布防
     */
    public void thread_arming() {
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // Arming reports MSG_ARMING or MSG_ARMING_FAIL to mOtherHandler.
                int ret = HMEngine.getEngine().jni_arming();
                if (0 != ret) {
                    Log.e("see1000", "Arming fail.");
                    sendMsg(mHmHandleMsg.mOtherHandler, HMMsgDefines.MSG_ARMING_FAIL);
                } else {
                    Log.i("see1000", "Arming success");
                    sendMsg(mHmHandleMsg.mOtherHandler, HMMsgDefines.MSG_ARMING);
                }
            }
        });
    }

    /**
     * 撤防
     */
    public void thread_disarming() {
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // Disarming is the counterpart of arming, with its own MSG_DISARMING pair.
                int ret = HMEngine.getEngine().jni_disarming();
                if (0 != ret) {
                    Log.e("see1000", "DisArming fail.");
                    sendMsg(mHmHandleMsg.mOtherHandler, HMMsgDefines.MSG_DISARMING_FAIL);
                } else {
                    Log.i("see1000", "DisArming success");
                    sendMsg(mHmHandleMsg.mOtherHandler, HMMsgDefines.MSG_DISARMING);
                }
            }
        });
    }

    /**
     * 视频抓图
     */
    public void thread_capture() {
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // The only task whose native call returns bytes rather than an int status; a null
                // array marks failure.
                byte[] data = HMEngine.getEngine().jni_localCapture();
                if (null == data) {
                    Log.e("see1000", "Local capture fail.");
                    sendMsg(mHmHandleMsg.mOtherHandler, HMMsgDefines.MSG_CAPTURE_FAIL);
                } else {
                    // 保存图片
                    String path = HMEngine.getEngine().getData().getCurDevice().mCapturePath;
                    // The path is read from the current device's mCapturePath when the task runs,
                    // not when thread_capture was called. A null from jni_localCapture and a false
                    // from saveCapturedPic both end in MSG_CAPTURE_FAIL. For example, non-null
                    // data that fails to save still posts the failure id.
                    if (HMTool.saveCapturedPic(data, path)) {
                        Log.i("see1000", "Local capture success.");
                        sendMsg(mHmHandleMsg.mOtherHandler, HMMsgDefines.MSG_CAPTURE);
                    } else {
                        Log.e("see1000", "Local capture fail.");
                        sendMsg(mHmHandleMsg.mOtherHandler, HMMsgDefines.MSG_CAPTURE_FAIL);
                    }
                }
            }
        });
    }

    /**
     * 启动视频录制
     */
    public void thread_startLocalRecord() {
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // Recording start reports MSG_START_RECORD or its _FAIL partner to mOtherHandler.
                int ret = HMEngine.getEngine().jni_startLocalRecord();
                if (0 != ret) {
                    Log.e("see1000", "start local record fail.");
                    sendMsg(mHmHandleMsg.mOtherHandler, HMMsgDefines.MSG_START_RECORD_FAIL);
                } else {
                    Log.i("see1000", "start local record success.");
                    sendMsg(mHmHandleMsg.mOtherHandler, HMMsgDefines.MSG_START_RECORD);
                }
            }
        });
    }

    /**
     * 停止视频录制
     */
    public void thread_stopLocalRecord() {
        HMPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // Stop record is an independent submission with the MSG_STOP_RECORD pair.
                int ret = HMEngine.getEngine().jni_stopLocalRecord();
                if (0 != ret) {
                    Log.e("see1000", "close local record fail.");
                    sendMsg(mHmHandleMsg.mOtherHandler, HMMsgDefines.MSG_STOP_RECORD_FAIL);
                } else {
                    Log.i("see1000", "close local record success.");
                    sendMsg(mHmHandleMsg.mOtherHandler, HMMsgDefines.MSG_STOP_RECORD);
                }
            }
        });
    }

    /**
     * Common exit of every task: posts the chosen id to the given handler from the worker thread.
     */
    private void sendMsg(Handler handler, final int msgId) {
        // A null handler drops the result silently, so the caller gets no message at all for that
        // operation.
        if (null != handler) {
            // A fresh Message with only what set; arg1, arg2 and obj are left at their defaults,
            // so receivers get no payload.
            Message msg = new Message();
            msg.what = msgId;
            // Queues the message to the handler's Looper, so the receiver's handleMessage runs on
            // that Looper's thread rather than on this worker.
            handler.sendMessage(msg);
        }
    }
}
