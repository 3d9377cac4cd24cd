/*
 * Signs users up and logs them in against a web server over HTTPS, either by posting a GBK-encoded
 * form through HttpURLConnection or by having a WebView post the form and hand back the page body
 * through a JavaScript bridge. Each request method first derives MD5-based check strings from the
 * credentials, then posts them. The HttpURLConnection methods scan response lines for fixed marker
 * text and return a code or a user id. The WebView methods report through a Handler Message whose
 * arg1 is set later by GetWebViewBody.show. The register and logon methods are static
 * synchronized, so they take turns on the class lock, and logonWithTrade_old also writes the
 * shared static userImagePath.
 */
package com.cyvelix.civ_ex.client;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.api.CivexApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

/**
 * 服务器通信方法<br>
 */
public class WebServerClient {
    /**
     * Both values are milliseconds. They apply only to connections built by getConnection, so
     * register, which opens its own connection, does not use them.
     */
    private static final int ConnectTimeout = 3000;       // API请求超时时间
    private static final int ReadTimeout = 3000;

    /** 登录成功后，服务器传回的用户头像uri地址 */
    public static String userImagePath;

    // 字节数组转16进制字符串
    private static String bytesToHexString(byte[] bytes) {
        // %02x prints each byte as its unsigned value padded to two lowercase hex digits, so -1
        // becomes "ff" and a 16-byte MD5 digest becomes 32 characters.
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // 注册用校验值
    private static String checksum(String userid, String userpwd, String email) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        String s = userid.substring(userid.length() - 1) + userpwd.substring(userpwd.length() - 2) + email.substring(0, 3);
        byte[] byteData = s.getBytes();
        byte[] md5Byte = md.digest(byteData);
        String md5 = bytesToHexString(md5Byte);

        // digest() resets the MessageDigest, so the second hash starts fresh over the seed plus
        // the first 6 hex chars of its own MD5.
        s += md5.substring(0, 6);
        byte[] checksum = md.digest(s.getBytes());

        md5 = bytesToHexString(checksum);
        // Returns hex characters 8 to 15 of the second digest, always 8 characters.
        return md5.substring(8, 16);
    }

    // 登录用校验值
    public static String logonChecksum(String userid, String userpwd) throws NoSuchAlgorithmException {
        // Hashes userid and userpwd separately, joins the two 32-char hex strings, hashes a
        // 34-char slice of that and returns the full 32-char lowercase hex result.
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] md5_Byte_userid = md.digest(userid.getBytes());
        byte[] md5_Byte_userpwd = md.digest(userpwd.getBytes());
        String md5_userid = bytesToHexString(md5_Byte_userid);
        String md5_userpwd = bytesToHexString(md5_Byte_userpwd);

        String s = md5_userid + md5_userpwd;
        // The joined string is always 64 chars, so indices 7..40 are in range: 25 chars from the
        // userid hash plus the first 9 from the password hash.
        s = s.substring(7, 41);

        byte[] bytes = md.digest(s.getBytes());
        return bytesToHexString(bytes);
    }

    /**
     * Encodes with the platform default charset and returns 32 lowercase hex characters.
     */
    public static String md5(String s) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] byteData = s.getBytes();
        byte[] md5Byte = md.digest(byteData);
        String md5 = bytesToHexString(md5Byte);
        return md5;
    }

    /**
     * The trade logon derivations chain on this uppercase form, so their substrings are taken from
     * uppercase hex.
     */
    private static String md5toupper(String s) throws NoSuchAlgorithmException {
        return md5(s).toUpperCase();
    }


    /**
     * 从cookie中获取userid
     * @param cookie
     * @return
     */
    public static String getUserIdByCookie(String cookie) {

        // null is returned when anything fails, e.g. a null cookie or no ';' after the id.
        String userid = null;
        try {
            // Takes the text after "s_uid", trims it and drops its next character, e.g.
            // "s_uid=abc%2A%2A1234; path=/" becomes "abc%2A%2A1234; path=/".
            String s_uid = cookie.substring(cookie.indexOf("s_uid") + "s_uid".length()).trim().substring(1);
            // Keeps what lies between "%2A%2A" (6 chars) and the first ';', so the example above
            // yields "1234".
            userid = s_uid.substring(s_uid.indexOf("%2A%2A") + 6, s_uid.indexOf(";"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return userid;
    }


    /**
     * 注册newuser<br>
     *
     * 注册成功，返回1<br>
     * 用户名已存在，返回-1<br>
     * Email已存在，返回-2<br>
     * 其他<br>
     *
     * @param userid
     * @param userpwd
     * @param email
     * @return
     */
    public static synchronized int register(String host_name, String userid, String userpwd, String email) {
        // 0 is the result for empty input, hash or connection failure, an IO error, or a response
        // with none of the three markers.
        int retValue = 0;

        if (userid == null || userpwd == null || email == null || userid.length() == 0 || userpwd.length() == 0 || email.length() == 0)
            return retValue;

        // 校验
        String checksum = null;
        try {
            // The caught IndexOutOfBoundsException covers a password shorter than 2 or an email
            // shorter than 3 characters.
            checksum = checksum(userid, userpwd, email);
        } catch (NoSuchAlgorithmException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            return retValue;
        }

        String strURL = String.format("https://%s/logon.html", host_name);
        URL url = null;
        try {
            url = new URL(strURL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return retValue;
        }

        // 获取连接
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            return retValue;
        }

        // 设置请求方式
        try {
            conn.setRequestMethod("POST");
        } catch (ProtocolException e) {
            e.printStackTrace();
            return retValue;
        }
        // Enables a request body for the POST; it must be set before getOutputStream is called.
        conn.setDoOutput(true);

        String line = null;
        try {
            OutputStream out = conn.getOutputStream();
            // Body and response are both GBK. Form values are URL-encoded as GBK to match, while
            // checksum is hex and needs no encoding. userpwd is sent twice, as userpwd and
            // reuserpwd.
            OutputStreamWriter bw = new OutputStreamWriter(out, "gbk");
            String format = "log_submit=test&part=register&url=&usersort=0&userid=%s&userpwd=%s&reuserpwd=%s&email=%s&checksum=%s";
            String data = String.format(format, URLEncoder.encode(userid, "gbk"), URLEncoder.encode(userpwd, "gbk"),
                    URLEncoder.encode(userpwd, "gbk"), URLEncoder.encode(email, "gbk"), checksum);
            bw.write(data);
            // Closing the writer flushes the form. getInputStream below then completes the request
            // and reads the reply.
            bw.close();

            // 获取服务器数据
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "gbk"));
            // The first line containing any of the three markers decides the result and ends the
            // scan.
            while ((line = br.readLine()) != null) {
                // 注册成功
                if (line.indexOf("注册成功") != -1) {
                    br.close();
                    retValue = 1;
                    break;
                }
                // 用户名已存在
                else if (line.indexOf("用户名已存在") != -1) {
                    br.close();
                    retValue = -1;
                    break;
                }
                // Email已被注册
                else if (line.indexOf("该 Email 已经被注册") != -1) {
                    br.close();
                    retValue = -2;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after any outcome once the connection exists, including after the IOException
            // is printed.
            conn.disconnect();
        }

        return retValue;
    }


    /**
     * 登陆,使用WebView的postUrl方式<br>
     *
     * 登录成功后，返回：<br>
     * (WebView)webView.loadUrl("javascript:window.webViewBody.show(document.body.innerHTML);");<br>
     * <br>
     * handler登录失败，返回arg1<br>
     * 用户名不存在，返回-1<br>
     * 密码输入错误，返回-2<br>
     * 校验码错误，返回-3<br>
     * 其他<br>
     *
     * @param handler
     * @param webView 注：必须在UI线程中使用
     * @param host_name
     * @param userid
     * @param userpwd
     */
    public static synchronized void logon(Handler handler, int identity,
                                          WebView webView, String host_name, String userid, String userpwd) {

        // A single Message is used for the whole call. Early failures (empty input, no MD5,
        // encoding failure) are sent here with arg1 -1, and every later outcome is sent by
        // GetWebViewBody.show.
        Message msg = new Message();
        msg.what = identity;
        msg.arg1 = -1;
        if (userid == null || userpwd == null || userid.length() == 0 || userpwd.length() == 0) {
            handler.sendMessage(msg);
            return;
        }

        String checksum = null;
        String postData = null;
        try {
            checksum = logonChecksum(userid, userpwd);
        } catch (NoSuchAlgorithmException e) {
            handler.sendMessage(msg);
            return;
        }

        String strURL = String.format("https://%s/logon.html", host_name);
        String format = "log_submit=submit&part=login&userid=%s&userpwd=%s&checksum=%s&url=noredirect&fromtype=mobile";
        try {
            postData = String.format(format, URLEncoder.encode(userid, "gbk"), URLEncoder.encode(userpwd, "gbk"), checksum);
        } catch (UnsupportedEncodingException e) {
            handler.sendMessage(msg);
            return;
        }

        // body receives the same msg, so the outcome arrives asynchronously after the page loads,
        // not when logon returns.
        GetWebViewBody body = new GetWebViewBody(handler, msg, userid);

        // JavaScript must be on for the injected javascript: URL to run and call the object
        // registered under the name "webViewBody".
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(body, "webViewBody");
        // A new client is installed on every call, replacing any client set by an earlier logon on
        // the same WebView.
        webView.setWebViewClient(new WebViewClient() {
            // Makes sure the body is read only once per call, even if the same URL finishes
            // loading again.
            private boolean showBody = true;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // Keeps every navigation inside this WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            };

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only a finish on exactly the posted URL triggers the read. A page reached under
                // another URL is never passed to show.
                if (strURL.equals(url) && showBody) {
                    // 返回body
                    view.loadUrl("javascript:window.webViewBody.show(document.body.innerHTML);");
                    showBody = false;
                }
                super.onPageFinished(view, url);
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) {
                // Refuses to continue on a certificate error instead of proceeding with the load.
                handler.cancel();
            };
        });

        // All posted values are URL-encoded or hex, so the default-charset getBytes yields plain
        // ASCII.
        webView.postUrl(strURL, postData.getBytes());
    }

    /**
     * 登录交易服务器，使用post方式
     * 登录成功，返回userid<br>
     * 登录失败，返回null<br>
     *
     * @param customercode
     * @param password
     * @return
     */
    public static synchronized String logonWithTrade_old(String host_name, String customercode, String password) {
        // null is returned on every failure path.
        String userid = null;

        if (customercode == null || password == null || customercode.length() == 0 || password.length() == 0)
            return userid;

        String strURL = String.format("https://%s/client/client_login?customercode=%s&part=trigger", host_name, customercode);
        // openURL returns "" on failure, so resp_trigger is never null and the derivation below
        // still runs.
        String resp_trigger = openURL(strURL);

        strURL = String.format("https://%s/client/client_login/index.php", host_name);

        String logkey = null;
        String tomerco = null;

        try {
            // for trigger
            String s_2 = null;
            // The trigger length becomes two digits when below 9, e.g. length 5 gives "05", while
            // 12 gives "12".
            if (resp_trigger.length() < 9) {
                s_2 = "0" + resp_trigger.length();
            } else {
                s_2 = String.valueOf(resp_trigger.length());
            }

            String md5_strpwd = md5toupper(password);
            String s_1 = md5_strpwd + resp_trigger;	// 密码的MD5码，+验证码
            // s_1 is at least 32 chars, so the last 18 always exist. An empty trigger takes them
            // all from the password hash, and a trigger of 18 or more chars takes them all from
            // the trigger.
            String s_0 = s_1.substring(s_1.length() - 18);

            logkey = md5toupper(s_2 + s_0);
            // With a two-digit prefix, logkey is 16 + 20 + 16 = 52 chars: the head of the hash,
            // the plain s_2+s_0, then the tail of the hash.
            logkey = logkey.substring(0, 16) + (s_2 + s_0) + logkey.substring(logkey.length() - 16);


            // for tomerco
            tomerco = md5_strpwd;										// password的md5码
            tomerco = md5toupper(tomerco);								// password的2次md5码
            tomerco = md5toupper(tomerco);								// password的3次md5码

            // s_3 hashes chars 7..12 (6 chars) of the triple hash, and s_p hashes chars 9..17 (9
            // chars).
            String s_3 = md5toupper(tomerco.substring(7, 13) + "4512");
            String s_p = md5toupper(tomerco.substring(9, 18) + "520");
            tomerco = s_3.substring(0, 17) + tomerco;
            // Result is 17 + 32 + 15 = 64 uppercase hex characters.
            tomerco += s_p.substring(0, 15);

        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return userid;
        }

        // 获取连接
        HttpURLConnection conn = null;
        try {
            // getConnection applies the timeouts, and any failure here, including connect, ends
            // with null.
            conn = getConnection(strURL);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.connect();
        } catch (Exception e) {
            e.printStackTrace();
            return userid;
        }

        String line = null;
        try {
            OutputStream out = conn.getOutputStream();
            OutputStreamWriter bw = new OutputStreamWriter(out, "gbk");
            String format = "part=login&key=%s&tomerco=%s&fromtype=mobile";
            String data = String.format(format, logkey, tomerco);
            bw.write(data);
            bw.close();

            // 获取服务器数据
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "gbk"));
            while ((line = br.readLine()) != null) {
                // The success marker line holds the image path. The text after the marker is
                // trimmed and its first character dropped, e.g. "user_image_path=/img/a.png"
                // stores "/img/a.png".
                if (line.indexOf("user_image_path") != -1) {
                    br.close();

                    userImagePath = line.substring(line.indexOf("user_image_path") + "user_image_path".length()).trim();
                    userImagePath = userImagePath.substring(1);

                    StringBuffer sb_id = new StringBuffer();
                    Map<String, List<String>> map = conn.getHeaderFields();
                    List<String> list = map.get("set-cookie");
                    if (list != null) {
                        for (String s:list) {
                            // Every cookie value is followed by ';' so getUserIdByCookie finds the
                            // terminating ';' even when s_uid is the last cookie.
                            sb_id.append(s).append(";");
                        }
                        userid = getUserIdByCookie(sb_id.toString());
                    }

                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            conn.disconnect();
        }

        return userid;
    }

    /** 登录交易服务器，使用WebView的postUrl方式 */
    public static synchronized void logonWithTrade_old2(Handler handler, int identity,
                                                    WebView webView, String host_name, String customercode, String password, String userid) {

        Message msg = new Message();
        msg.what = identity;
        // Early failures are sent with arg1 0. Later outcomes come from GetWebViewBody.show, which
        // falls back to the application's cookie userid if the given userid is null.
        msg.arg1 = 0;	// 网络出错
        if (customercode == null || password == null || customercode.length() == 0 || password.length() == 0) {
            handler.sendMessage(msg);
            return;
        }

        String strTriggerURL = String.format("https://%s/client/client_login?customercode=%s&part=trigger", host_name, customercode);
        String resp_trigger = openURL(strTriggerURL);

        String strURL = String.format("https://%s/client/client_login/index.php", host_name);

        String logkey = null;
        String tomerco = null;

        try {
            // for trigger
            String s_2 = null;
            // Same trigger and password derivation as logonWithTrade_old, yielding a 52-char
            // logkey and a 64-char tomerco.
            if (resp_trigger.length() < 9) {
                s_2 = "0" + resp_trigger.length();
            } else {
                s_2 = String.valueOf(resp_trigger.length());
            }

            String md5_strpwd = md5toupper(password);
            String s_1 = md5_strpwd + resp_trigger;	// 密码的MD5码，+验证码
            String s_0 = s_1.substring(s_1.length() - 18);

            logkey = md5toupper(s_2 + s_0);
            logkey = logkey.substring(0, 16) + (s_2 + s_0) + logkey.substring(logkey.length() - 16);


            // for tomerco
            tomerco = md5_strpwd;										// password的md5码
            tomerco = md5toupper(tomerco);								// password的2次md5码
            tomerco = md5toupper(tomerco);								// password的3次md5码

            String s_3 = md5toupper(tomerco.substring(7, 13) + "4512");
            String s_p = md5toupper(tomerco.substring(9, 18) + "520");
            tomerco = s_3.substring(0, 17) + tomerco;
            tomerco += s_p.substring(0, 15);

        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            handler.sendMessage(msg);
            return;
        }

        String format = "part=login&key=%s&tomerco=%s&url=noredirect&fromtype=mobile";
        String postData = String.format(format, logkey, tomerco);

        GetWebViewBody body = new GetWebViewBody(handler, msg, userid);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(body, "webViewBody");
        webView.setWebViewClient(new WebViewClient() {
            private boolean showBody = true;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                view.loadUrl(url);
                return true;
            };

            @Override
            public void onPageFinished(WebView view, String url) {
                // This client reads the body once on the posted URL, like logon's, but does not
                // override SSL error handling.
                if (strURL.equals(url) && showBody) {
                    // 返回body
                    view.loadUrl("javascript:window.webViewBody.show(document.body.innerHTML);");
                    showBody = false;
                }
            }
        });

        webView.postUrl(strURL, postData.getBytes());
    }

    /**
     * 登录交易服务器，使用WebView的postUrl方式<br>
     *
     * 登录成功，返回：<br>
     * (WebView)webView.loadUrl("javascript:window.webViewBody.show(document.body.innerHTML);");<br>
     * <br>
     * handler登录失败，返回arg1<br>
     * 用户名不存在，返回-1<br>
     * 密码输入错误，返回-2<br>
     * 校验码错误，返回-3<br>
     * 其他<br>
     *
     * @param handler
     * @param webView 注：必须在UI线程中使用
     * @param customercode
     * @param password
     */
    @SuppressLint("NewApi")
    public static synchronized void logonWithTrade(Handler handler, int identity,
       WebView webView, String host_name, String customercode, String password, String checkcode) {

        Message msg = new Message();
        msg.what = identity;
        msg.arg1 = 0;	// 网络出错
        if (customercode == null || password == null || customercode.length() == 0 || password.length() == 0) {
            handler.sendMessage(msg);
            return;
        }

        // This endpoint takes the raw customercode and a checkcode instead of a server trigger.
        String strURL = String.format("https://%s/client/mobile/tradelogin.php", host_name);

        String tomerco = null;

        try {
            tomerco = md5toupper(password);
            tomerco = md5toupper(tomerco);
            tomerco = md5toupper(tomerco);
            // s_3 hashes chars 4..18 (15 chars) of the triple hash, and s_p hashes chars 12..16 (5
            // chars).
            String s_3 = md5toupper(tomerco.substring(4, 19) + "4512");
            String s_p = md5toupper(tomerco.substring(12, 17) + "520");
            tomerco = s_3.substring(0, 11) + tomerco;
            // Result is 11 + 32 + 21 = 64 uppercase hex characters.
            tomerco += s_p.substring(0, 21);
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            handler.sendMessage(msg);
            return;
        }

        String format = "logintype=login&customercode=%s&password=%s&checkcode=%s";
        String postData = String.format(format, customercode, tomerco, checkcode);

        // With a null userid, a successful show takes the userid from CIV_EXApplication's cookie
        // info.
        GetWebViewBody body = new GetWebViewBody(handler, msg, null);
        // This endpoint's replies use these tokens, so the name and password markers are replaced.
        // The success and check-code markers keep their defaults.
        body.flagErrorName = "wrongcustomercode";
        body.flagErrorPassword = "wrongpassword";

        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(body, "webViewBody");
        webView.setWebViewClient(new WebViewClient() {
            private boolean showBody = true;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                view.loadUrl(url);
                return true;
            };

            @Override
            public void onPageFinished(WebView view, String url) {
                if (strURL.equals(url) && showBody) {
                    // 返回body
                    view.loadUrl("javascript:window.webViewBody.show(document.body.innerHTML);");
                    showBody = false;
                }
            }

            @Override
            public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            };
        });

        webView.postUrl(strURL, postData.getBytes());
    }


    /**
     * 以GET方式打开url，返回响应内容<br>
     * @param strURL
     * @return
     */
    public static String openURL(String strURL) {
        // Returns "" for a null or empty URL and for any failure, never null.
        String result = "";
        if (strURL == null || strURL.length() == 0) return result;

        StringBuffer sf = new StringBuffer();
        HttpURLConnection conn = null;
        try {
            conn = getConnection(strURL);
            conn.setRequestMethod("GET");
            conn.setDoOutput(true);
            conn.connect();

            int line_count = 0;
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "gbk"));
            String line = null;
            while ((line = br.readLine()) != null) {
                // Separators go only between lines, so lines "a" and "b" become "a\nb" with no
                // trailing newline.
                if (line_count > 0) {
                    sf.append("\n");
                }
                sf.append(line);
                line_count++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            if (conn != null)
                conn.disconnect();
        }

        return sf.toString();
    }


    // 获取后台连接
    private static HttpURLConnection getConnection(String strURL) throws Exception {
        // Throws for a malformed URL or a failure to open. Callers catch Exception and treat
        // either as a network failure.
        URL url = new URL(strURL);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(ConnectTimeout);
        conn.setReadTimeout(ReadTimeout);

        conn.setDoOutput(true);
        return conn;
    }


    /** 用来获取网页的body元素 */
    private static class GetWebViewBody {
        /**
         * show checks the markers in this order: success, name, password, check code. The first
         * match wins.
         */
        public String flagSuccess = "user_image_path";
        public String flagErrorName = "用户不存在";
        public String flagErrorPassword = "密码输入错误";
        public String flagErrorCheck = "wrongverify";

        private Handler handler;
        private Message message;
        private String userid;

        public GetWebViewBody(Handler handler, Message message, String userid) {
            this.handler = handler;
            this.message = message;
            this.userid = userid;
        }

        /**
         * Reached only from the injected script, through the name "webViewBody". The result is
         * posted through handler, so it arrives on the handler's thread.
         */
        @JavascriptInterface
        public void show(String response) {
            Log.d("responseData", response);
            // No body is reported as arg1 0.
            if (response == null) {
                message.arg1 = 0;	// 网络错误
            }
            // 登录成功
            else if (response.indexOf(flagSuccess) != -1) {
                response = response.substring(response.indexOf(flagSuccess) + flagSuccess.length());
                // Only the text after the marker up to the first newline is kept. It is trimmed
                // and its leading character dropped before being stored in message.obj.
                String[] strs = response.split("\n", 2);
                String userImagePath = strs[0].trim();
                userImagePath = userImagePath.substring(1);
                message.obj = userImagePath;

                message.arg1 = 1;

                // 通知服务器登陆用户,用于推送数据
                if(userid==null){
                    // Fallback for logonWithTrade, which passes null.
                    userid= CIV_EXApplication.instance.getCookieInfo().getUserid();
                }
                CivexApi.informServiceIdentity(userid);
            }
            // 用户名错误
            else if (response.indexOf(flagErrorName) != -1) {
                message.arg1 = -1;
            }
            // 密码错误
            else if (response.indexOf(flagErrorPassword) != -1) {
                message.arg1 = -2;
            }
            // 校验码错误
            else if (response.indexOf(flagErrorCheck) != -1) {
                message.arg1 = -3;
            }

            // If no marker matches, arg1 keeps the value set by the caller (-1 from logon, 0 from
            // the trade logons), so the message is still sent.
            handler.sendMessage(message);
        }
    }
}
