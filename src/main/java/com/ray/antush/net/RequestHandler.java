/*
 * Wraps each server call the app makes as a static method that shows an optional progress dialog,
 * builds a parameter map keyed by a numeric "code", serializes it to JSON with GsonUtil, encodes
 * that JSON with DesEnc and posts it as the single field "param" through a RequestUtil. Replies
 * come back asynchronously in a RequestCallBack, which closes the dialog and posts a Message to
 * the caller's Handler: the outcome goes in what, the parsed reply usually goes in obj, and some
 * calls add paging or batch data in arg1 and arg2. The class keeps no state of its own. Its calls
 * read and write the static fields of MyLocalInfo, and a few also write MyPubCache, the local DAOs
 * and the crypto helpers. In most callbacks, a supplied dialog that is no longer showing when the
 * reply arrives makes the callback return early, so closing it works as cancelling delivery. Parse
 * or cast failures are only printed or logged, and the Handler then receives nothing.
 */
package com.ray.antush.net;

import android.accounts.NetworkErrorException;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.ray.antush.utils.CryptManager;
import com.ray.antush.utils.DesEnc;
import com.ray.antush.MyLocalInfo;
import com.ray.antush.bean.CertObj;
import com.ray.antush.bean.CheckNoteCode;
import com.ray.antush.bean.GrpVo;
import com.ray.antush.bean.MsgVo;
import com.ray.antush.bean.ObtainNoteCode;
import com.ray.antush.bean.RsVo;
import com.ray.antush.model.SFileVo;
import com.ray.antush.bean.SfVo;
import com.ray.antush.bean.UserSetVo;
import com.ray.antush.bean.UserVo;
import com.ray.antush.core.MyPubCache;
import com.ray.antush.constant.Constant;
import com.ray.antush.db.CtsInfoDAO;
import com.ray.antush.db.UserInfoDao;
import com.ray.antush.model.CtsInfo;
import com.ray.antush.db.pojo.UserInfo;
import com.ray.antush.utils.Utils;
import com.ray.core.component.ThreadPoolManager;
import com.ray.core.util.CryptUtil;
import com.ray.core.util.FileTool;
import com.ray.core.util.GsonUtil;
import com.ray.core.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络接口处理器
 * 结果通过 Handler 回传：101001 成功，101002 失败，101003 请求出错，101004 网络异常
 */
public class RequestHandler {
    /**
     * Tag passed to Log.e by loginByWay, getUserCert and getPubCertById. It is public and not
     * final, so any code can reassign it and change the tag on later log lines.
     */
    public static String TAG_LOG = "RequestHandler";

    /**
     * 程序登录
     * @param context   上下文
     * @param handler   界面控制器
     * @param progressDialog    加载框
     * @param username 用户名
     * @param password 登录密码
     */
    public static void login(final Context context, final Handler handler, final Dialog progressDialog, String username, String password) {
        // The dialog is shown before the request so that the callback can use isShowing() to tell
        // whether the caller is still waiting. Passing null skips both the dialog and the
        // early-return check below, so the reply is always handled.
        if(progressDialog != null) {
            progressDialog.show();
        }
        // Every method here gets its RequestUtil from getJsonReqUtil2, except getUserCert and
        // getPubCertById, which build one with the constructor.
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);
        Map<String,Object> params = new HashMap<>();
        // The server picks the operation from this numeric code: login sends 11 and loginByWay
        // sends 10. did and token are read from the process-wide MyLocalInfo.kname and
        // MyLocalInfo.xg_token at call time, so those fields need to be filled before logging in.
        params.put("code", 11);
        params.put("name", username);
        params.put("pwd",password);
        params.put("did",MyLocalInfo.kname);
        // type goes into the JSON as the string "1" here, while getNoteCode and checkNoteCode put
        // the integer 1, so the two serialize differently ("1" versus 1).
        params.put("type","1");
        params.put("token", MyLocalInfo.xg_token);

        // Only the DesEnc-encoded form of this JSON is handed to the request. It is wrapped as the
        // single entry "param" of a second map, and every method in the class repeats this two-map
        // pattern.
        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        // This overload gets no bean, so the callback treats obj as text and parses it itself
        // through obj.toString() and a TypeToken.
        jru.request(paramsKey, new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                // If a dialog was supplied but has been dismissed by the time the reply arrives,
                // the result is dropped and the Handler hears nothing. If the dialog is still
                // showing, it is closed before any message is built.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                // With a null Handler the reply is ignored once the dialog is closed. The request
                // itself has already been sent regardless.
                if (handler != null){
                    if (obj != null) {
                        try {
                            // Result "1" maps to 101001, and any other value, including an absent
                            // result, maps to 101002. The parsed UserVo rides in msg.obj in both
                            // cases, so the Handler can read the rest of the reply either way.
                            UserVo login = (UserVo) GsonUtil.toObject(obj.toString(), new TypeToken<UserVo>(){}.getType());
                            String result = login.getResult();
                            if("1".equals(result)){
                                System.out.println("登录成功！！！");
                                Message msg = new Message();
                                msg.obj = login;
                                msg.what = 101001;
                                handler.sendMessage(msg);
                            } else {
                                System.out.println("登录失败！！！");
                                Message msg = new Message();
                                msg.obj = login;
                                msg.what = 101002;
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e1) {
                            // Any exception while parsing or posting ends here and is only
                            // printed. For example, a reply that parses to null makes
                            // login.getResult() throw, and no message of any kind reaches the
                            // Handler.
                            e1.printStackTrace();
                        }
                    } else {
                        if(handler != null) {
                            // A null reply is classified by the exception that came with it: a
                            // NetworkErrorException becomes 101004, and any other cause, including
                            // a null exception, becomes 101003. Every Handler-based method below
                            // falls back the same way.
                            if(e instanceof NetworkErrorException){
                                handler.sendEmptyMessage(101004);
                            }else{
                                handler.sendEmptyMessage(101003);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     *程序登录
     * @param context 上下文
     * @param handler 界面控制器
     * @param progressDialog 进度条
     * @param params 请求参数
     */
    public static void loginByWay(final Context context, final Handler handler, final Dialog progressDialog, Map<String,Object> params){
        // Follows the same flow and reply handling as login, but the credentials come from the
        // caller's map and the request code is 10.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        // A null map is rejected only after the dialog has been shown. The method then returns
        // before any request is made, so no callback runs and the Handler gets no message.
        if(params == null) {
            Log.e(TAG_LOG, "参数错误");
            return;
        } else {
            // These puts write into the caller's own map. After the call it also holds code, did,
            // type, token and version, and any entries the caller had under those keys are
            // overwritten; for example, a caller-supplied "type" of "2" becomes "1".
            params.put("code", 10);
            params.put("did",MyLocalInfo.kname);
            params.put("type", "1");
            params.put("token", MyLocalInfo.xg_token);
            // version is the app's version code from Utils.getAppVersionCode. regist sends it too,
            // but login does not.
            params.put("version", Utils.getAppVersionCode(context));
        }

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null){
                    if (obj != null) {
                        try {
                            UserVo login = (UserVo) GsonUtil.toObject(obj.toString(), new TypeToken<UserVo>(){}.getType());
                            String result = login.getResult();
                            if("1".equals(result)){
                                System.out.println("登录成功！！！");
                                Message msg = new Message();
                                msg.obj = login;
                                msg.what = 101001;
                                handler.sendMessage(msg);
                            } else {
                                System.out.println("登录失败！！！");
                                Message msg = new Message();
                                msg.obj = login;
                                msg.what = 101002;
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(handler != null) {
                            if(e instanceof NetworkErrorException){
                                handler.sendEmptyMessage(101004);
                            }else{
                                handler.sendEmptyMessage(101003);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取注册验证码
     * @param context  上下文
     * @param handler   界面控制器
     * @param progressDialog    加载框
     * @param loginName 登录账号
     */
    public static void getNoteCode(final Context context, final Handler handler, final Dialog progressDialog, String loginName) {
        // Asks for a code for loginName using request code 2. The outcome arrives as an
        // ObtainNoteCode in msg.obj, whether the result is success or failure.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        // The bean is passed to request, and the callback casts obj straight to ObtainNoteCode
        // instead of parsing text. The reply delivered for this overload therefore has to be of
        // the bean's type; otherwise the cast fails, is printed, and no message follows.
        ObtainNoteCode bean = new ObtainNoteCode();
        Map<String,Object> params = new HashMap<>();
        params.put("code", 2);
        params.put("name", loginName);
        // The integer 1 is used here, not the string "1" that login uses, so the JSON carries type
        // as a number.
        params.put("type", 1);
        // The token is read from MyLocalInfo.xg_token at call time, so this request needs that
        // field filled just as login does.
        params.put("token", MyLocalInfo.xg_token);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(bean,paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                if(handler != null) {
                    if(obj != null){
                        try{
                            ObtainNoteCode obj2 = (ObtainNoteCode)obj;
                            String  result = obj2.getResult();
                            Message msg = new Message();
                            msg.obj = obj2;
                            // Only result "1" counts as success. The same ObtainNoteCode instance
                            // is sent with either code, so its other fields are available to the
                            // Handler on failure too.
                            if("1".equals(result)){
                                msg.what = 101001;
                            }else{
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch(ClassCastException e1){
                            // Both catch blocks only print the stack trace. Whether the failure is
                            // a bad cast or anything else, the caller's Handler receives no
                            // message.
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 验证登录名是否已存在
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     * @param loginName 登录名
     */
    public static void CheckLoginName(final Context context, final Handler handler, final Dialog progressDialog, String loginName) {
        // Sends loginName alone under request code 1, with no device name, token or version. The
        // MsgVo reply is forwarded as it is.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        // The MsgVo bean makes the request hand back that type, which is why the callback can cast
        // obj instead of parsing it.
        MsgVo bean = new MsgVo();
        Map<String,Object> params = new HashMap<>();
        params.put("code", 1);
        params.put("name", loginName);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(bean,paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                if(handler != null) {
                    if(obj != null){
                        try{
                            MsgVo obj2 = (MsgVo)obj;
                            String  result = obj2.getResult();
                            Message msg = new Message();
                            msg.obj = obj2;
                            // The name's status is not interpreted here. "1" becomes 101001 and
                            // every other value becomes 101002, and msg.obj carries the reply in
                            // both cases, so the meaning of each result is read from the MsgVo.
                            if("1".equals(result)){
                                msg.what = 101001;
                            }else{
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch(ClassCastException e1){
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 验证注册验证码
     * @param context  上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     * @param loginName 登录账号,手机号
     * @param valcode   手机验证码
     */
    public static void checkNoteCode(final Context context, final Handler handler, final Dialog progressDialog, String loginName, String valcode) {
        // Sends loginName together with the typed valcode under request code 3. type is the
        // integer 1, as in getNoteCode, and no token is included.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        // CheckNoteCode is passed as the bean, so the reply comes back as that type rather than as
        // text.
        CheckNoteCode bean = new CheckNoteCode();
        Map<String,Object> params = new HashMap<>();
        params.put("code", 3);
        params.put("name", loginName);
        params.put("valcode", valcode);
        params.put("type", 1);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(bean,paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                if(handler != null) {
                    if(obj != null){
                        try{
                            // The callback casts obj instead of parsing it, which relies on the
                            // CheckNoteCode bean handed to request above.
                            CheckNoteCode obj2 = (CheckNoteCode)obj;
                            String  result = obj2.getResult();
                            Message msg = new Message();
                            msg.obj = obj2;
                            if("1".equals(result)){
                                msg.what = 101001;
                            }else{
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch(ClassCastException e1){
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 注册
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     */
    public static void regist(final Context context, final Handler handler, final Dialog progressDialog, String loginName, String loginPwd) {
        // Sends the same identity fields as login (did, type and token) plus version, under
        // request code 4. MyLocalInfo.kname and xg_token therefore need to be filled before
        // registering.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        MsgVo bean = new MsgVo();
        // setInterfece("api") is set on the bean before it goes to request. The same call appears
        // in modifyPwd, modifyUserInfo, forgetPwd, feedback, sendMsg and modifyPersionInfo; the
        // other MsgVo beans in this class leave it unset.
        bean.setInterfece("api");
        Map<String,Object> params = new HashMap<>();
        params.put("code", 4);
        params.put("name", loginName);
        params.put("pwd", loginPwd);
        params.put("did",MyLocalInfo.kname);
        params.put("type","1");
        params.put("token", MyLocalInfo.xg_token);
        // version is an integer from Utils.getAppVersionCode. It is read from the context passed
        // in, so a context for this app is needed.
        params.put("version", Utils.getAppVersionCode(context));

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(bean,paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                if(handler != null) {
                    if(obj != null){
                        try{
                            MsgVo obj2 = (MsgVo)obj;
                            String  result = obj2.getResult();
                            Message msg = new Message();
                            msg.obj = obj2;
                            // Success is result "1" only. The MsgVo is attached either way, so the
                            // Handler can read the rest of the reply on failure too.
                            if("1".equals(result)){
                                msg.what = 101001;
                            }else{
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch(ClassCastException e1){
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 修改密码
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     */
    public static void modifyPwd(final Context context, final Handler handler, final Dialog progressDialog, String uid, String oldPwd, String newPwd) {
        // Sends uid, oldPwd and newPwd under request code 14. Both passwords go into the JSON
        // exactly as given; this method does not transform them.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        MsgVo bean = new MsgVo();
        bean.setInterfece("api");
        Map<String,Object> params = new HashMap<>();
        // Request code 14 takes uid rather than a login name, so the user must already be
        // identified by id when this is called.
        params.put("code", 14);
        params.put("uid", uid);
        params.put("oldPwd", oldPwd);
        params.put("newPwd",newPwd);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(bean,paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                if(handler != null) {
                    if(obj != null){
                        try{
                            MsgVo obj2 = (MsgVo)obj;
                            String  result = obj2.getResult();
                            Message msg = new Message();
                            msg.obj = obj2;
                            // The bean-typed reply maps result "1" to 101001 and any other value
                            // to 101002, with the MsgVo attached in both cases.
                            if("1".equals(result)){
                                msg.what = 101001;
                            }else{
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch(ClassCastException e1){
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 修改资料
     * @param context   上下文
     * @param handler   界面控制器
     * @param progressDialog    加载框
     * @param uid 用户id
     * @param email 电子邮箱
     * @param wxNo 微信号
     * @param qq qq号
     * @param tel 手机号
     */
    public static void modifyUserInfo(final Context context, final Handler handler, final Dialog progressDialog, String uid, String email, String wxNo,String qq,String tel) {
        // Sends every contact field under request code 15. Unlike modifyPersionInfo, nothing is
        // filtered out, so empty strings and nulls are handed to GsonUtil exactly as the caller
        // passes them.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        MsgVo bean = new MsgVo();
        bean.setInterfece("api");
        Map<String,Object> params = new HashMap<>();
        // The keys wxNo, qq and tel here are different from the keys that modifyPersionInfo uses,
        // so the two methods update separate sets of fields through separate codes.
        params.put("code", 15);
        params.put("uid", uid);
        params.put("email", email);
        params.put("wxNo",wxNo);
        params.put("qq",qq);
        params.put("tel",tel);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(bean,paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                if(handler != null) {
                    if(obj != null){
                        try{
                            MsgVo obj2 = (MsgVo)obj;
                            String  result = obj2.getResult();
                            Message msg = new Message();
                            msg.obj = obj2;
                            if("1".equals(result)){
                                msg.what = 101001;
                            }else{
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch(ClassCastException e1){
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 忘记密码
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     * @param loginName 用户名
     * @param newPwd    新密码
     */
    public static void forgetPwd(final Context context, final Handler handler, final Dialog progressDialog, String loginName, String newPwd) {
        // Sends loginName and newPwd under request code 17. No verification code is part of this
        // request.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        MsgVo bean = new MsgVo();
        bean.setInterfece("api");
        Map<String,Object> params = new HashMap<>();
        // forgetPwd identifies the account by name, while modifyPwd identifies it by uid and also
        // needs the old password.
        params.put("code", 17);
        params.put("name", loginName);
        params.put("pwd",newPwd);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(bean,paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                if(handler != null) {
                    if(obj != null){
                        try{
                            MsgVo obj2 = (MsgVo)obj;
                            String  result = obj2.getResult();
                            Message msg = new Message();
                            msg.obj = obj2;
                            if("1".equals(result)){
                                msg.what = 101001;
                            }else{
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch(ClassCastException e1){
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 意见反馈
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     * @param uid 用户id
     * @param content 反馈内容
     */
    public static void feedback(final Context context, final Handler handler, final Dialog progressDialog, String uid, String content) {
        // Posts the feedback text with the user id under request code 5. Only the result field of
        // the MsgVo reply decides between 101001 and 101002.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        MsgVo bean = new MsgVo();
        bean.setInterfece("api");
        Map<String,Object> params = new HashMap<>();
        // content is sent as given, and an empty string is not rejected here.
        params.put("code", 5);
        params.put("uid", uid);
        params.put("content", content);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(bean,paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                if(handler != null) {
                    if(obj != null){
                        try{
                            MsgVo obj2 = (MsgVo)obj;
                            String  result = obj2.getResult();
                            Message msg = new Message();
                            msg.obj = obj2;
                            if("1".equals(result)){
                                msg.what = 101001;
                            }else{
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch(ClassCastException e1){
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取用户证书
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     * @param uid       用户id
     */
    public static void getUserCert(final Context context, final Handler handler, final Dialog progressDialog, String uid) {
        // This callback never touches the Handler. The result shows up only as side effects: the
        // MyLocalInfo key fields, the local UserInfo row, a key file on disk, and the initialized
        // crypto helpers. A dismissed dialog stops all of them.
        if(progressDialog != null) {
            progressDialog.show();
        }
        // Built with the constructor instead of getJsonReqUtil2, as getPubCertById also does.
        RequestUtil jru = new RequestUtil(context);
        // The DAO is obtained before the request and captured by the callback, which runs later
        // when the reply arrives.
        final UserInfoDao userInfoDao = UserInfoDao.getInstance(context);

        CertObj bean = new CertObj();
        Map<String,Object> params = new HashMap<>();
        params.put("code", 13);
        params.put("uid", uid);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(bean, paramsKey, new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A null reply is ignored silently here: neither a network error nor a request
                // error produces a message or a log line.
                if(obj != null) {
                    try {
                        CertObj obj2 = (CertObj)obj;
                        String privateKey = obj2.getPri();
                        // Nothing changes unless the reply carries pri. If it is absent, only an
                        // error is logged and the earlier key state stays as it was.
                        if(privateKey != null) {
                            // The key and password are stored in the MyLocalInfo globals first
                            // because CryptUtil.init and CryptManager.init, further down, read
                            // them back from those fields rather than from the locals.
                            MyLocalInfo.key = privateKey;
                            MyLocalInfo.keyPwd = obj2.getPwd();

                            // With no local row yet, a new one is inserted with id 1, the device's
                            // IMEI as devFlag, the private key and the password. Otherwise only
                            // the key columns are updated, and that update also stores the public
                            // key, which the insert branch does not.
                            UserInfo userInfo = userInfoDao.getUserInfo();
                            if(userInfo == null) {
                                userInfo = new UserInfo();
                                userInfo.setDevFlag(Utils.getIMEI(context));
                                userInfo.setPriKeyInfo(privateKey);
                                userInfo.setKeyPwd(obj2.getPwd());
                                userInfo.setId(1);
                                userInfoDao.insertOrUpdate(userInfo, false);
                            } else {
                                // The row is addressed by MyLocalInfo.uid, not by the uid argument
                                // of this method, so the global must already hold the current
                                // user.
                                userInfoDao.updateKey(MyLocalInfo.uid, privateKey, obj2.getPub(), obj2.getPwd());
                            }
                            // Line breaks are stripped only from this local copy, which is used
                            // for the file write. MyLocalInfo.key keeps the text exactly as
                            // received, and that text is what the crypto init calls get.
                            privateKey = privateKey.replaceAll("\r\n", "");
                            //保存密钥文件
                            File sffDirPath = new File(Constant.DIR_SFF_PATH);
                            // Creates the full directory path when it is absent so the write below
                            // has a parent folder.
                            if(!sffDirPath.exists()) {
                                sffDirPath.mkdirs();
                            }
                            // The file name is kname plus ".bak", appended directly to
                            // DIR_SFF_PATH. For example, a kname of "abc" gives DIR_SFF_PATH +
                            // "abc.bak", so that constant has to end with a path separator.
                            String filePath = Constant.DIR_SFF_PATH+MyLocalInfo.kname+".bak";
                            // The file holds the raw decoded key bytes, not the Base64 text. They
                            // are decoded with Android's Base64.DEFAULT.
                            FileTool.writeByteToFile(filePath, Base64.decode(privateKey, Base64.DEFAULT));
                            // CryptUtil receives key bytes decoded by the app's own Base64 class
                            // along with the password, while CryptManager receives the Base64 text
                            // itself. Both read from the globals set above.
                            CryptUtil.init(com.ray.antush.utils.Base64.decode(MyLocalInfo.key), MyLocalInfo.keyPwd);
                            CryptManager.init(MyLocalInfo.key, MyLocalInfo.keyPwd);

                        } else {
                            Log.e(TAG_LOG,"getSffcert error");
                        }
                    } catch (Exception e1) {
                        // Any failure ends here and is only logged, whether it comes from the
                        // cast, the database, the file write or the crypto setup. Steps completed
                        // before the failure are not undone; for example, a failed file write
                        // leaves the globals and the database row already updated.
                        Log.e(TAG_LOG,"getcert",e1);
                    }
                }
            }
        });
    }

    /**
     * 获取群列表接口
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     * @param uid   用户id
     * @param pageno    页码
     * @param pagesize  页大小
     */
    public static void getShareList(final Context context, final Handler handler, final Dialog progressDialog, String uid, int pageno, int pagesize) {
        // Pages through groups under request code 30. pageno and pagesize are sent as JSON numbers
        // exactly as passed.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        Map<String,Object> params = new HashMap<>();
        params.put("code", 30);
        params.put("uid", uid);
        params.put("pageno",pageno);
        params.put("pagesize",pagesize);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(paramsKey, new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            // The reply text is parsed as a JSON array of GrpVo. An empty array
                            // still counts as success.
                            List<GrpVo> list = (List<GrpVo>) GsonUtil.toObject(obj.toString(), new TypeToken<List<GrpVo>>() {
                            }.getType());
                            Message msg = new Message();
                            msg.obj = list;

                            // Only a null parse result gives 101002. Success here does not depend
                            // on any result field, because a list carries none.
                            if (list != null) {
                                msg.what = 101001;
                            } else {
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取共享文件列表
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog 加载框
     * @param grpId 群号
     * @param pageno 页码
     * @param pagesize 页大小
     */
    public static void getSfAndFileList(final Context context, final int what, final Handler handler, final Dialog progressDialog, Long grpId, int pageno, int pagesize) {
        // what is a caller-chosen value that selects the success code and is echoed back in arg1,
        // so one Handler can tell apart two kinds of load for the same group.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);
        Map<String,Object> params = new HashMap<>();
        params.put("code", 36);
        // grpId is a Long and serializes as a JSON number. A null grpId is passed on without a
        // check.
        params.put("grpId",grpId);
        params.put("pageno",pageno);
        params.put("pagesize",pagesize);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(paramsKey, new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            List<SfVo> list = (List<SfVo>) GsonUtil.toObject(obj.toString(), new TypeToken<List<SfVo>>() {
                            }.getType());
                            Message msg = new Message();
                            msg.obj = list;
                            // arg1 always carries the caller's what, even on failure, so the
                            // Handler can see which load failed.
                            msg.arg1 = what;
                            // A non-null list with what 0 gives 101001, and with what 1 gives
                            // message code 1; a null list gives 101002. Any other what with a
                            // non-null list, say 2, matches no branch, so the message goes out
                            // with what still at 0, the default for a new Message.
                            if (list != null && what == 0) {
                                msg.what = 101001;
                            } else if(list != null && what == 1) {
                                msg.what = 1;
                            } else if(list == null) {
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 创建一个新群
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog 加载框
     * @param friendId 被邀请人Id
     */
    public static void createGroup(final Context context, final Handler handler, final Dialog progressDialog, String friendId) {
        // Asks for a new group for the current user, taken from MyLocalInfo.uid, together with
        // friendId, under request code 31.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        Map<String,Object> params = new HashMap<>();
        params.put("code", 31);
        params.put("friendId", friendId);
        // uid comes from the global rather than a parameter, so MyLocalInfo.uid has to be set
        // before this call.
        params.put("uid", MyLocalInfo.uid);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            GrpVo obj2 = (GrpVo)obj;
                            String  result = obj2.getId();
                            Message msg = new Message();
                            // Success is judged by a non-null group id, not by a result field. On
                            // failure msg.obj stays null, so the Handler gets only the code.
                            if (result != null){
                                msg.obj = obj2;
                                msg.what = 101001;
                            } else {
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 把文件信息发送给群成员
     * @param context   上下文
     * @param handler 操作类
     * @param progressDialog 加载框
     * @param uid 当前用户id
     * @param grpId 群id
     * @param urls 文件路徑
     * @param tUrls 縮略圖路劲
     * @param effTime 有效时长
     * @param content 说明
     */
    public static void sendMsg(final Context context, final Handler handler, final Dialog progressDialog, String uid, String grpId, String[] urls, String[] tUrls, int effTime, String content, ArrayList<SFileVo> filelist) {
        // urls and tUrls are arrays and serialize as JSON arrays. effTime is an int and is sent as
        // a number. The request code is 33.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        MsgVo bean = new MsgVo();
        bean.setInterfece("api");
        Map<String,Object> params = new HashMap<>();
        params.put("code", 33);
        params.put("uid", uid);
        params.put("grpId", grpId);
        // The two arrays go in as given. An index i in urls is expected to line up with index i in
        // tUrls only as far as the caller builds them that way; nothing here checks their lengths.
        params.put("urls",urls);
        params.put("tUrls",tUrls);
        params.put("effTime",effTime);
        params.put("content",content);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(bean,paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            MsgVo obj2 = (MsgVo)obj;
                            String  result = obj2.getResult();
                            Message msg = new Message();
                            // msg.obj carries the caller's filelist, not the server reply, on both
                            // success and failure. The Handler gets back the same list object that
                            // was passed in, and the MsgVo is used only for its result.
                            msg.obj = filelist;
                            if("1".equals(result)){
                                msg.what = 101001;
                            }else{
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 查询通讯录好友列表
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     * @param uid   用户id
     * @param pageno    页码
     * @param pagesize  页大小
     * @param isNew 是否新朋友
     */
    public static void getContactList(final Context context, final Handler handler, final Dialog progressDialog, String uid, int pageno, int pagesize, int isNew) {
        // Request code 25 with paging and the isNew flag. The reply is parsed as a list of
        // CtsInfo.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);
        Map<String,Object> params = new HashMap<>();
        params.put("code", 25);
        params.put("uid", uid);
        params.put("pageno",pageno);
        params.put("pagesize",pagesize);
        params.put("isNew",isNew);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            // An empty array is still a success. Only a null parse result leads to
                            // 101002.
                            List<CtsInfo> list = (List<CtsInfo>) GsonUtil.toObject(obj.toString(), new TypeToken<List<CtsInfo>>() {
                            }.getType());
                            Message msg = new Message();
                            msg.obj = list;
                            // pageno and isNew are copied into arg1 and arg2 so the Handler knows
                            // which page and which list the result belongs to without keeping its
                            // own state. For example, pageno 2 with isNew 1 arrives as arg1 2,
                            // arg2 1.
                            msg.arg1  = pageno;
                            msg.arg2 = isNew;
                            if(list != null){
                                msg.what = 101001;
                            }else{
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 查询自己的添加好友申请通知列表
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     * @param uid   用户id
     * @param pageno    页码
     * @param pagesize  页大小
     */
    public static void getNewFriendList(final Context context, final Handler handler, final Dialog progressDialog, String uid, int pageno, int pagesize) {
        // Same shape as getContactList but with request code 27, no isNew, and no page echoed in
        // arg1. A Handler that pages through this list has to track the page number itself.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        Map<String,Object> params = new HashMap<>();
        params.put("code", 27);
        params.put("uid", uid);
        params.put("pageno",pageno);
        params.put("pagesize",pagesize);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            // Parsed into CtsInfo objects, the same type getContactList uses, so
                            // both lists can feed the same adapter code. An empty array still
                            // counts as success.
                            List<CtsInfo> list = (List<CtsInfo>) GsonUtil.toObject(obj.toString(), new TypeToken<List<CtsInfo>>(){}.getType());
                            Message msg = new Message();
                            msg.obj = list;
                            if(list != null){
                                msg.what = 101001;
                            }else{
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 查询对方公钥证书
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     * @param uid   用户id
     */
    public static void getPubCertById(final Context context, final Handler handler, final Dialog progressDialog, final String uid, final String guid) {
        // Fetches another user's public key under request code 26 and stores it. The handler
        // argument is never used, so callers learn about the result only through MyPubCache and
        // the contacts table.
        if(progressDialog != null) {
            progressDialog.show();
        }
        // Built with the constructor rather than getJsonReqUtil2, as getUserCert also does.
        RequestUtil jru = new RequestUtil(context);

        Map<String,Object> params = new HashMap<>();
        params.put("code", 26);
        params.put("uid", uid);
        params.put("type","0");

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        // A fresh MsgVo is passed as the bean so the callback can cast obj directly.
        jru.request(new MsgVo(),paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A null reply and any result other than "1" both end without a message. Only the
                // second case is logged.
                if (obj != null) {
                    try {
                        MsgVo obj2 = (MsgVo)obj;
                        String result = obj2.getResult();
                        if ("1".equals(result)) {
                            System.out.println("缓存uid:" + uid);
                            // The key text comes from the reply's ext field. It is final because
                            // the background task below captures it.
                            final String pub = obj2.getExt();
                            //获取返回的对方公钥信息，存入缓存
                            MyPubCache.setBase64Value(guid, pub);
                            // The cache above is keyed by guid, while the table update below is
                            // keyed by uid together with the current MyLocalInfo.uid. Both ids
                            // must refer to the same contact for the two stores to agree. The
                            // database write runs as a task on the shared ThreadPoolManager, so it
                            // may finish after this callback has returned.
                            ThreadPoolManager.getInstance().addTask(new Runnable() {
                                @Override
                                public void run() {
                                    // The captured context, uid and pub are used later on the pool
                                    // thread. MyLocalInfo.uid, however, is read when the task
                                    // runs, not when the reply arrived.
                                    CtsInfoDAO.getInstance(context).updatePubByFid(uid, MyLocalInfo.uid, pub);
                                }
                            });
                        } else {
                            Log.e(TAG_LOG, "getSffcert error");
                        }
                    } catch (Exception e1) {
                        Log.e(TAG_LOG, "getcert", e1);
                    }
                }
            }
        });
    }

    /**
     * 效验电话联系人的链接状态
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     * @param uid   用户id
     * @param tel   手机号
     */
    public static void checkLinkmanStatus(final Context context, final Handler handler, final Dialog progressDialog, String uid, String tel) {
        // Checks one phone number for the user under request code 28 and forwards the MsgVo. The
        // status itself is in the reply fields, which the Handler reads.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        MsgVo bean = new MsgVo();
        Map<String,Object> params = new HashMap<>();
        params.put("code", 28);
        params.put("uid", uid);
        params.put("tel", tel);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(bean,paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            MsgVo obj2 = (MsgVo)obj;
                            String result = obj2.getResult();
                            Message msg = new Message();
                            msg.obj = obj2;
                            // Only result "1" gives 101001. The MsgVo is attached in both
                            // outcomes.
                            if("1".equals(result)){
                                msg.what = 101001;
                            }else{
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 批量效验电话联系人的链接状态
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     * @param uid   用户id
     * @param tels   手机号
     * @param isLast   是否最后一批
     */
    public static void checkMutiLinkmanStatus(final Context context, final Handler handler, final Dialog progressDialog, String uid, String[] tels, final int isLast) {
        // Batch version of checkLinkmanStatus under request code 29, with all numbers sent as one
        // JSON array. It can run without a Handler, in which case the results go into a shared
        // cache instead of being posted.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        Map<String,Object> params = new HashMap<>();
        params.put("code", 29);
        params.put("uid", uid);
        // tels is sent as a JSON array. An empty array is sent as [] without any local check.
        params.put("tels", tels);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Unlike most methods, the reply is processed even when handler is null. A null
                // reply with no Handler is dropped without any log.
                if (obj != null) {
                    try {
                        // Parsed as an RsVo whose val map holds the per-number statuses. The same
                        // object is either posted or merged below.
                        RsVo vo = (RsVo)GsonUtil.toObject(obj.toString(), new TypeToken<RsVo>(){}.getType());
                        String result = vo.getResult();
                        Message msg = new Message();
                        msg.obj = vo;
                        // isLast is passed through unchanged in arg1, so a caller that sends
                        // several batches can recognise the reply to the batch it marked as last.
                        msg.arg1 = isLast;
                        if("1".equals(result)){
                            msg.what = 101001;
                        }else{
                            msg.what = 101002;
                        }
                        // With no Handler, the val map is merged into MyPubCache.statusMap
                        // whatever the result code, and the what value computed above goes unused.
                        // Later batches overwrite entries that share a key with earlier ones.
                        if(handler == null){
                            //没有界面控制器，则把结果放myPubCache的map中缓存
                            MyPubCache.statusMap.putAll(vo.getVal());
                        }else {
                            handler.sendMessage(msg);
                        }
                    } catch (ClassCastException e1) {
                        e1.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else if (handler != null) {
                    if(e instanceof NetworkErrorException){
                        handler.sendEmptyMessage(101004);
                    }else{
                        handler.sendEmptyMessage(101003);
                    }
                }
            }
        });
    }

    /**
     * 个人信息修改
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     * @param uid      用户id
     * @param name      昵称
     * @param sex      性别
     * @param headpic 头像
     */
    public static void modifyPersionInfo(final Context context, final Handler handler, final Dialog progressDialog, String uid, final String name, int sex, final String headpic)  {
        // Request code 16. sex is always sent, while name and headPic are added only when they are
        // not blank.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        MsgVo msgVo = new MsgVo();
        msgVo.setInterfece("api");
        Map<String,Object> params = new HashMap<>();
        params.put("code", 16);
        params.put("uid", uid);
        // A blank name or headpic leaves its key out of the JSON entirely rather than sending an
        // empty string. For example, name " " with headpic "x" sends only uid, sex and headPic.
        if(!StringUtils.isBlank(name)) {
            params.put("name", name);
        }
        // sex is a primitive int, so it is always present and cannot be left unchanged by omitting
        // it.
        params.put("sex",sex);
        if(!StringUtils.isBlank(headpic)) {
            params.put("headPic", headpic);
        }

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(msgVo,paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            MsgVo obj2 = (MsgVo)obj;
                            String result = obj2.getResult();
                            Message msg = new Message();
                            // On success the reply is rewritten so value holds the name that was
                            // submitted and ext holds the headpic that was submitted, letting the
                            // Handler refresh from msg.obj. Either one may be blank or null if it
                            // was left out of the request. On failure msg.obj stays null.
                            if("1".equals(result)){
                                msg.what = 101001;
                                obj2.setValue(name);
                                obj2.setExt(headpic);
                                msg.obj = obj2;
                            }else{
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 个人信息查看
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     * @param uid    用户id
     */
    public static void accessPersionInfo(Context context, final Handler handler, final Dialog progressDialog, String uid)  {
        // Request code 18. The reply is parsed into a plain Map<String,Object> rather than a bean,
        // so the Handler reads fields by key and casts the values itself.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        Map<String,Object> params = new HashMap<>();
        params.put("code", 18);
        params.put("uid", uid);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            // Success only means the reply parsed to a non-null map. No result
                            // field is checked, so an error object from the server would still
                            // arrive as 101001 if it parses as a map.
                            Map<String, Object> persionInfoMap = (Map<String, Object>) GsonUtil.toObject(obj.toString(), new TypeToken<Map<String,Object>>(){}.getType());
                            Message msg = new Message();
                            msg.obj = persionInfoMap;
                            if(persionInfoMap != null){
                                msg.what = 101001;
                            }else{
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取融云token
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     * @param uid       用户id
     */
    public static void getRongyunToken(final Context context, final Handler handler, final Dialog progressDialog, String uid) {
        // Request code 6 with the user id and the device name kname. The token is left in the
        // MsgVo for the Handler, and nothing is stored here.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        MsgVo bean = new MsgVo();
        Map<String,Object> params = new HashMap<>();
        params.put("code", 6);
        params.put("uid", uid);
        // did comes from MyLocalInfo.kname, so the token requested is tied to this device name.
        params.put("did", MyLocalInfo.kname);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(bean,paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            MsgVo obj2 = (MsgVo)obj;
                            String result = obj2.getResult();
                            Message msg = new Message();
                            msg.obj = obj2;
                            if("1".equals(result)){
                                msg.what = 101001;
                            } else {
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取七牛上传token
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     */
    public static void getQiniuToken(final Context context, final Handler handler, final Dialog progressDialog, final String bucket, String key) {
        // Request code 7 for the given bucket and key. It is sent for MyLocalInfo.uid rather than
        // a uid argument.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        MsgVo bean = new MsgVo();
        Map<String,Object> params = new HashMap<>();
        params.put("code", 7);
        // uid is read from the global at call time, so MyLocalInfo.uid must already be set.
        params.put("uid", MyLocalInfo.uid);
        params.put("bucket", bucket);
        params.put("key", key);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(bean,paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            MsgVo vo = (MsgVo)obj;
                            String result = vo.getResult();
                            Message msg = new Message();
                            msg.obj = vo;
                            if("1".equals(result)){
                                msg.what = 101001;
                            } else {
                                msg.what = 101002;
                            }
                            // MyLocalInfo.setQiniuToken is called before the message is sent, so
                            // the Handler can read the stored token from there. The call happens
                            // whatever the result code, passing ext as the token, value as
                            // efftime, and ext1 as the last argument.
                            String token = vo.getExt();
                            String efftime = vo.getValue();
                            MyLocalInfo.setQiniuToken(context, bucket, token, efftime, vo.getExt1());
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取群或者好友信息
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     */
    public static void getCtsInfo(final Context context, final Handler handler, final Dialog progressDialog, String targetId, String type) {
        // Request code 37 for targetId, with type sent as given to tell the server what kind of
        // target it is. The reply is parsed into a single CtsInfo.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        Map<String,Object> params = new HashMap<>();
        params.put("code", 37);
        params.put("uid", MyLocalInfo.uid);
        params.put("targetId",targetId);
        params.put("type",type);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            // Any non-null CtsInfo counts as success. A reply that parses to an
                            // object with empty fields still gives 101001.
                            CtsInfo vo = (CtsInfo)GsonUtil.toObject(obj.toString(), new TypeToken<CtsInfo>() {
                            }.getType());
                            Message msg = new Message();
                            msg.obj = vo;
                            if(vo != null){
                                msg.what = 101001;
                            }else{
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 接受添加好友请求
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     */
    public static void acceptFriendRequests(final Context context, final Handler handler, final Dialog progressDialog, String uid, final String fid, final String aaNo) {
        // Request code 22 sends only uid and fid. aaNo is not sent; it is attached to the reply so
        // the Handler knows which request was answered.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        Map<String,Object> params = new HashMap<String,Object>();
        params.put("code", 22);
        params.put("uid", uid);
        // fid is final because the callback copies it into the reply.
        params.put("fid",fid);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<String,Object>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            MsgVo msgvo = (MsgVo) GsonUtil.toObject(obj.toString(), new TypeToken<MsgVo>() {
                            }.getType());
                            Message msg = new Message();
                            // Starts as failure and is raised to 101001 only when a parsed reply
                            // has result "1". fid goes into ext and aaNo into value whatever the
                            // result. A null result throws on equals and is only printed, so no
                            // message is sent. A null parse result sends 101002 with a null obj.
                            msg.what = 101002;
                            if(msgvo != null){
                                if (msgvo.getResult().equals("1")) {
                                    msg.what = 101001;
                                }
                                msgvo.setExt(fid);
                                msgvo.setValue(aaNo);       //接受添加好友的返回信息
                                msg.obj = msgvo;
                            }
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 修改好友备注
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     * @param uid   用户id
     * @param fid   好友id
     * @param nickname  备注昵称
     */
    public static void modifyRemark(final Context context, final Handler handler, final Dialog progressDialog, String uid, String fid, String nickname) {
        // Request code 23 sets nickname as the remark for friend fid. The parsed MsgVo goes out
        // unchanged.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        Map<String,Object> params = new HashMap<String,Object>();
        params.put("code", 23);
        params.put("uid", uid);
        params.put("fid",fid);
        params.put("nickname",nickname);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<String,Object>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            MsgVo msgvo = (MsgVo) GsonUtil.toObject(obj.toString(), new TypeToken<MsgVo>() {
                            }.getType());
                            Message msg = new Message();
                            msg.obj = msgvo;
                            // equals is called on the server's result value. A reply with no
                            // result, or a null parse result, therefore throws, is only printed,
                            // and the Handler gets nothing.
                            if(msgvo.getResult().equals("1")){
                                msg.what = 101001;
                            }else{
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 删除好友
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     * @param uid   用户id
     * @param fid   好友id
     */
    public static void removeFriend(final Context context, final Handler handler, final Dialog progressDialog, String uid, String fid) {
        // Request code 24 with uid and fid. Reply handling matches modifyRemark.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        Map<String,Object> params = new HashMap<String,Object>();
        params.put("code", 24);
        params.put("uid", uid);
        params.put("fid",fid);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<String,Object>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            MsgVo msgvo = (MsgVo) GsonUtil.toObject(obj.toString(), new TypeToken<MsgVo>() {
                            }.getType());
                            Message msg = new Message();
                            msg.obj = msgvo;
                            // Only the string "1" counts as success. Any other value, including
                            // "2", gives 101002.
                            if(msgvo.getResult().equals("1")){
                                msg.what = 101001;
                            }else{
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 添加好友
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     * @param uid   用户id
     * @param tel   手机号
     */
    public static void addFriend(final Context context, final Handler handler, final Dialog progressDialog, String uid, String tel) {
        // Request code 21 is shared with addFriendByAano and addFriendById. Type "0" sends a phone
        // number under tel, type "1" sends an aaNo under the same tel key, and addFriendById sends
        // inviteUid with no type at all.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        Map<String,Object> params = new HashMap<String,Object>();
        params.put("code", 21);
        params.put("uid", uid);
        params.put("tel",tel);
        // type is the string "0", so the JSON has "type":"0" and not a number.
        params.put("type","0");

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<String,Object>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            MsgVo msgvo = (MsgVo) GsonUtil.toObject(obj.toString(), new TypeToken<MsgVo>() {
                            }.getType());
                            Message msg = new Message();
                            msg.obj = msgvo;
                            // Result "1" and result "2" both count as success, so the Handler must
                            // read msgvo.getResult() to tell them apart. For example, a reply with
                            // result "2" still arrives as 101001.
                            if(msgvo.getResult().equals("1") || msgvo.getResult().equals("2")){
                                msg.what = 101001;
                            }else{
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 根据阿安号添加好友
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     * @param uid   用户id
     * @param aaNo  阿安号
     */
    public static void addFriendByAano(final Context context, final Handler handler, final Dialog progressDialog, String uid, String aaNo) {
        // Same request as addFriend, but it identifies the other user by aaNo instead of a phone
        // number.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        Map<String,Object> params = new HashMap<String,Object>();
        params.put("code", 21);
        params.put("uid", uid);
        // The aaNo is sent under the key tel. Type "1" is the only thing that distinguishes this
        // request from addFriend's phone-number request.
        params.put("tel",aaNo);
        params.put("type","1");

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<String,Object>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            MsgVo msgvo = (MsgVo) GsonUtil.toObject(obj.toString(), new TypeToken<MsgVo>() {
                            }.getType());
                            Message msg = new Message();
                            msg.obj = msgvo;
                            // Accepts "1" or "2" as success, matching addFriend, and the reply is
                            // attached either way.
                            if(msgvo.getResult().equals("1") || msgvo.getResult().equals("2")){
                                msg.what = 101001;
                            }else{
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 根据用户id添加好友
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     * @param uid   用户id
     * @param inviteUid  别人的用户id
     */
    public static void addFriendById(final Context context, final Handler handler, final Dialog progressDialog, String uid, String inviteUid) {
        // Request code 21 again, but the other user is identified by inviteUid instead of tel and
        // type.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        Map<String,Object> params = new HashMap<String,Object>();
        params.put("code", 21);
        params.put("uid", uid);
        // Neither tel nor type is set here, so the JSON for this variant carries only code, uid
        // and inviteUid.
        params.put("inviteUid",inviteUid);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<String,Object>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            MsgVo msgvo = (MsgVo) GsonUtil.toObject(obj.toString(), new TypeToken<MsgVo>() {
                            }.getType());
                            Message msg = new Message();
                            msg.obj = msgvo;
                            // Only "1" counts as success here, unlike the two tel-based variants,
                            // which also accept "2". A reply with result "2" therefore arrives as
                            // 101002.
                            if(msgvo.getResult().equals("1")){
                                msg.what = 101001;
                            }else{
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 根据阿安号查找联系人
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     * @param uid   用户id
     * @param aaNo   阿安号
     */
    public static void findUserByAaNo(Context context, final Handler handler, final Dialog progressDialog, String uid, String aaNo) {
        // Request code 38 looks up a user by aaNo. The reply is parsed as a UserVo, just as the
        // login reply is, and both outcomes carry it in msg.obj.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        Map<String,Object> params = new HashMap<String,Object>();
        params.put("code", 38);
        params.put("uid", uid);
        params.put("aaNo",aaNo);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<String,Object>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            // The parsed UserVo goes into msg.obj in both branches, so the Handler
                            // reads the found user's fields from it.
                            UserVo vo = (UserVo)GsonUtil.toObject(obj.toString(), new TypeToken<UserVo>(){}.getType());
                            String result = vo.getResult();
                            if("1".equals(result)){
                                Message msg = new Message();
                                msg.obj = vo;
                                msg.what = 101001;
                                handler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.obj = vo;
                                msg.what = 101002;
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e1) {
                            // There is only a generic catch here. A null parse result fails on
                            // getResult, is only printed, and no message is sent.
                            e1.printStackTrace();
                        }
                    } else {
                        if(handler != null) {
                            if(e instanceof NetworkErrorException){
                                handler.sendEmptyMessage(101004);
                            }else{
                                handler.sendEmptyMessage(101003);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 保存融云上传文件
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     * @param uid   用户id
     * @param guid   群或者好友id
     * @param urls   七牛云URL
     * @param time   有效时间
     */
    public static void saveRyFile(final Context context, final Handler handler, final Dialog progressDialog, String uid, String guid, String[] urls, String time, String reUserAano) {
        // Request code 39 records the uploaded file urls for guid, with a validity time and the
        // receiver's aaNo sent under the key aaNo. time is a string, unlike sendMsg's int effTime.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        Map<String,Object> params = new HashMap<String,Object>();
        params.put("code", 39);
        params.put("uid", uid);
        params.put("guid",guid);
        // urls serializes as a JSON array. An empty array is sent as it is.
        params.put("urls",urls);
        params.put("time",time);
        params.put("aaNo",reUserAano);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<String,Object>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            MsgVo msgvo = (MsgVo) GsonUtil.toObject(obj.toString(), new TypeToken<MsgVo>() {
                            }.getType());
                            Message msg = new Message();
                            msg.obj = msgvo;
                            if(msgvo.getResult().equals("1")){
                                msg.what = 101001;
                            }else{
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 更新融云上传文件有效时间
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     * @param url   七牛云URL
     * @param time   新的时间
     * @param aaNo   阿安号
     */
    public static void updateRyFileTime(final Context context, final Handler handler, final Dialog progressDialog, String url, String time, String aaNo) {
        // Request code 40 changes the time stored for one url. No user id is sent, only url, time
        // and aaNo.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        Map<String,Object> params = new HashMap<String,Object>();
        // The url string is the only thing that identifies the record, so it must match exactly
        // what was saved through saveRyFile.
        params.put("code", 40);
        params.put("url", url);
        params.put("time",time);
        params.put("aaNo",aaNo);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<String,Object>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            MsgVo msgvo = (MsgVo) GsonUtil.toObject(obj.toString(), new TypeToken<MsgVo>() {
                            }.getType());
                            Message msg = new Message();
                            msg.obj = msgvo;
                            if(msgvo.getResult().equals("1")){
                                msg.what = 101001;
                            }else{
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取融云上传文件有效时间
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     * @param uid   用户id
     * @param url   七牛云URL
     */
    public static void getRyFileTime(final Context context, final Handler handler, final Dialog progressDialog, String uid, final String url) {
        // Request code 41 reads the time stored for url. url is final because the callback copies
        // it into the reply.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        Map<String,Object> params = new HashMap<String,Object>();
        params.put("code", 41);
        params.put("url", url);
        params.put("uid",uid);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<String,Object>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            MsgVo msgvo = (MsgVo) GsonUtil.toObject(obj.toString(), new TypeToken<MsgVo>() {
                            }.getType());
                            Message msg = new Message();
                            // Failure is the default. With a parsed reply, obj is always attached,
                            // and result "1" raises the code to 101001 and puts the requested url
                            // into value. A Handler with several lookups in flight can then match
                            // each reply to its url.
                            msg.what = 101002;
                            if(msgvo != null){
                                msg.obj = msgvo;
                                if (msgvo.getResult().equals("1")) {
                                    msgvo.setValue(url);
                                    msg.what = 101001;
                                }
                            }
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 按前缀清理七牛文件
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     * @param uid   用户id
     * @param prefix   七牛云url前缀
     */
    public static void clearQiniuFile(final Context context, final Handler handler, final Dialog progressDialog, String uid, String prefix) {
        // Request code 42 with type "1" and the prefix under key. deleteQiniuFile uses the same
        // code with type "0" and a single key, so type alone separates prefix clearing from single
        // deletion.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        Map<String,Object> params = new HashMap<String,Object>();
        params.put("code", 42);
        params.put("uid", uid);
        params.put("key",prefix);
        // Type "1" turns key into a prefix, so a short prefix can match many stored objects.
        params.put("type","1");

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<String,Object>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            MsgVo msgvo = (MsgVo) GsonUtil.toObject(obj.toString(), new TypeToken<MsgVo>() {
                            }.getType());
                            Message msg = new Message();
                            // Unlike modifyRemark, a null parse result is guarded and still
                            // reaches the Handler as 101002 with a null obj.
                            msg.what = 101002;
                            if(msgvo != null){
                                msg.obj = msgvo;
                                if (msgvo.getResult().equals("1")) {
                                    msg.what = 101001;
                                }
                            }
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }


    /**
     * 删除七牛文件
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     * @param uid   用户id
     * @param key   七牛云key
     */
    public static void deleteQiniuFile(final Context context, final Handler handler, final Dialog progressDialog, String uid, String key) {
        // Same request as clearQiniuFile except for type "0", which makes key a single object key
        // instead of a prefix.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        Map<String,Object> params = new HashMap<String,Object>();
        params.put("code", 42);
        params.put("uid", uid);
        params.put("key",key);
        // Type "0" is the only difference from clearQiniuFile, so passing the wrong method changes
        // whether one object or a whole prefix is targeted.
        params.put("type","0");

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<String,Object>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            MsgVo msgvo = (MsgVo) GsonUtil.toObject(obj.toString(), new TypeToken<MsgVo>() {
                            }.getType());
                            Message msg = new Message();
                            msg.what = 101002;
                            if(msgvo != null){
                                msg.obj = msgvo;
                                if (msgvo.getResult().equals("1")) {
                                    msg.what = 101001;
                                }
                            }
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 效验手机号码是否已绑定
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     * @param uid   用户id
     * @param tel   手机号码
     */
    public static void checkBindPhoneNumber(final Context context, final Handler handler, final Dialog progressDialog, String uid, String tel) {
        // Request code 8 with uid and tel. The MsgVo bean is passed so the callback can cast obj
        // directly, and only result "1" counts as success.
        if(progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        MsgVo bean = new MsgVo();
        Map<String,Object> params = new HashMap<>();
        params.put("code", 8);
        params.put("uid", uid);
        params.put("tel", tel);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String,Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        // Passing the bean overload means the reply is not parsed from text here, unlike the plain
        // overload used by getNewFriendCount.
        jru.request(bean,paramsKey,new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            MsgVo obj2 = (MsgVo)obj;
                            String result = obj2.getResult();
                            Message msg = new Message();
                            msg.obj = obj2;
                            if("1".equals(result)){
                                msg.what = 101001;
                            }else{
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if(e instanceof NetworkErrorException){
                            handler.sendEmptyMessage(101004);
                        }else{
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取新朋友个数
     * @param context   上下文
     * @param handler   操作类
     * @param progressDialog    加载框
     */
    public static void getNewFriendCount(Context context, final Handler handler, final Dialog progressDialog) {
        // Request code 43 for MyLocalInfo.uid. The count stays inside the MsgVo for the Handler to
        // read.
        if (progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);

        Map<String, Object> params = new HashMap<>();
        params.put("code", 43);
        // uid is read from the global at call time, so it needs to be set before calling.
        params.put("uid", MyLocalInfo.uid);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String, Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(paramsKey, new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            MsgVo msgvo = (MsgVo) GsonUtil.toObject(obj.toString(), new TypeToken<MsgVo>() {
                            }.getType());
                            Message msg = new Message();
                            msg.what = 101002;
                            if (msgvo != null) {
                                msg.obj = msgvo;
                                if (msgvo.getResult().equals("1")) {
                                    msg.what = 101001;
                                }
                            }
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if (e instanceof NetworkErrorException) {
                            handler.sendEmptyMessage(101004);
                        } else {
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 手势密码登录
     * @param context   上下文
     * @param uid   用户id
     * @param pwd  密码
     * @param handler 操作类
     * @param progressDialog 加载框
     */
    public static void gestureToLogin(Context context, String uid, String pwd, final Handler handler, final Dialog progressDialog) {
        // Request code 9 sends uid and pwd, with the device name kname under the key devFlag.
        if (progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);
        Map<String, Object> params = new HashMap<>();
        params.put("code", 9);
        params.put("uid", uid);
        params.put("pwd", pwd);
        // devFlag carries MyLocalInfo.kname, the same value that other calls send as did.
        params.put("devFlag", MyLocalInfo.kname);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String, Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(paramsKey, new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                // This callback has no isShowing check. Even if the caller has already dismissed
                // the dialog, dismiss is called again and the Handler is still notified.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            MsgVo msgvo = (MsgVo) GsonUtil.toObject(obj.toString(), new TypeToken<MsgVo>() {
                            }.getType());
                            Message msg = new Message();
                            msg.what = 101002;
                            if (msgvo != null) {
                                msg.obj = msgvo;
                                if (msgvo.getResult().equals("1")) {
                                    msg.what = 101001;
                                }
                            }
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if (e instanceof NetworkErrorException) {
                            handler.sendEmptyMessage(101004);
                        } else {
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 保存或更新用户设置
     * @param context 上下文
     * @param uid 用户id
     * @param key 关键字
     * @param value 值
     * @param handler 操作类
     * @param progressDialog 加载框
     */
    public static void saveOrUpdateUserSet(Context context, String uid, String key, String value, final Handler handler, final Dialog progressDialog) {
        // Request code 50 stores one key and value for uid. Whether that inserts or updates is
        // left to the server.
        if (progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);
        Map<String, Object> params = new HashMap<>();
        params.put("code", 50);
        params.put("uid", uid);
        params.put("key", key);
        params.put("value", value);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String, Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(paramsKey, new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                // No isShowing check here either, so, as in gestureToLogin, the result is
                // delivered even after the dialog has been closed.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            MsgVo msgvo = (MsgVo) GsonUtil.toObject(obj.toString(), new TypeToken<MsgVo>() {
                            }.getType());
                            Message msg = new Message();
                            msg.what = 101002;
                            if (msgvo != null) {
                                msg.obj = msgvo;
                                if (msgvo.getResult().equals("1")) {
                                    msg.what = 101001;
                                }
                            }
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if (e instanceof NetworkErrorException) {
                            handler.sendEmptyMessage(101004);
                        } else {
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取用户所有设置
     * @param context 上下文
     * @param uid 用户id
     * @param handler 操作类
     * @param progressDialog 加载框
     */
    public static void getUserSetList(Context context, String uid, final Handler handler, final Dialog progressDialog) {
        // Request code 52 returns every setting for uid as a list of UserSetVo. An empty list
        // still gives 101001.
        if (progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);
        Map<String, Object> params = new HashMap<>();
        params.put("code", 52);
        params.put("uid", uid);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String, Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(paramsKey, new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            // Parsed as a JSON array. Only a null parse result gives 101002, and
                            // no result field is checked.
                            List<UserSetVo> list = (List<UserSetVo>) GsonUtil.toObject(obj.toString(), new TypeToken<List<UserSetVo>>() {
                            }.getType());
                            Message msg = new Message();
                            msg.obj = list;
                            if (list != null) {
                                msg.what = 101001;
                            } else {
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if (e instanceof NetworkErrorException) {
                            handler.sendEmptyMessage(101004);
                        } else {
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }

    /**
     * 根据key获取用户指定的设置
     * @param context 上下文
     * @param uid    用户id
     * @param key 关键字
     * @param handler 操作类
     * @param progressDialog 加载框
     */
    public static void getUserSetByKey(Context context, String uid, String key, final Handler handler, final Dialog progressDialog) {
        // Request code 51 returns the single setting for key as one UserSetVo.
        if (progressDialog != null) {
            progressDialog.show();
        }
        RequestUtil jru = RequestUtil.getJsonReqUtil2(context);
        Map<String, Object> params = new HashMap<>();
        params.put("code", 51);
        params.put("uid", uid);
        params.put("key", key);

        String param = GsonUtil.toJson(params);
        String encodeParam = DesEnc.encode(param);
        Map<String, Object> paramsKey = new HashMap<>();
        paramsKey.put("param", encodeParam);

        jru.setRequstType(RequestUtil.REQUEST_POST);
        jru.request(paramsKey, new RequestCallBack() {
            @Override
            public void handler(Object obj, Exception e) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (handler != null) {
                    if (obj != null) {
                        try {
                            // Any non-null UserSetVo counts as success, and a null parse result
                            // gives 101002 with a null obj.
                            UserSetVo setVo = (UserSetVo) GsonUtil.toObject(obj.toString(), new TypeToken<UserSetVo>() {
                            }.getType());
                            Message msg = new Message();
                            msg.obj = setVo;
                            if (setVo != null) {
                                msg.what = 101001;
                            } else {
                                msg.what = 101002;
                            }
                            handler.sendMessage(msg);
                        } catch (ClassCastException e1) {
                            e1.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if (e instanceof NetworkErrorException) {
                            handler.sendEmptyMessage(101004);
                        } else {
                            handler.sendEmptyMessage(101003);
                        }
                    }
                }
            }
        });
    }
}
