/*
 * Wraps Apache HttpClient for one-off GET and POST calls that return the response body. Every
 * request creates and closes its own client, and it tags its log lines with a number from a shared
 * atomic counter so the request, response, error and timing lines of one call can be matched. The
 * string-returning helpers first append map parameters to the URL as a query string, then delegate
 * to post or get, which return status and body together. I/O failures are logged and rethrown as
 * RuntimeException, while a non-200 status is returned like any other.
 */
package utils;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Data;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Http 链接工具
 */
public class HttpUtil {

    private static final Logger logger = LoggerFactory.getLogger(HttpUtil.class);

    public static final String UTF8 = "UTF-8";

    /**
     * Shared by all requests and threads; it only serves to tag log lines.
     */
    private static final AtomicInteger flag = new AtomicInteger(0);

    /**
     * Gives nine-digit tags: the first call returns "100000001". Once the counter passes 99999999
     * it is reset to 0, so the call that sees 100000000 returns "200000000" and the next call
     * starts again at "100000001".
     */
    private static String getFlag() {
        int result = flag.addAndGet(1);
        if (result > 99999999) {
            flag.set(0);
        }
        return (100000000 + result) + "";
    }

    /**
     * 返回值
     */
    @Data
    public static class HttpResult {
        private Integer status;
        private String content;

        public boolean success() {
            // Only 200 counts as success, so 201 or 204 return false.
            return status == 200;
        }
    }

    /**
     * @deprecated get url data
     */
    @Deprecated
    public static String getJson(String url) {
        // A timeout of 0 sets no request config, so the client's defaults apply.
        HttpResult result = get(url, 0);
        return result.getContent();
    }

    /**
     * 发送get请求
     *
     * @param url   URL接口地址
     * @param param 参数
     * @return 返回json字符串数据
     */
    public static String get(String url, Map<String, Object> param) {
        return get(url, param, false);
    }

    /**
     * 发送get请求
     *
     * @param url       URL接口地址
     * @param param     参数
     * @param urlEncode URL是否需要编码
     * @return 返回json字符串数据
     */
    public static String get(String url, Map<String, Object> param, boolean urlEncode) {
        // Parameters are appended after ? or &, and the GET runs with a timeout of 0, which leaves
        // the client defaults.
        String path = parseUrl(url, param, urlEncode);
        HttpResult httpResult = get(path, 0);
        return httpResult.getContent();
    }

    /**
     * 发送post请求(json数据)
     *
     * @param url
     * @param param 参数
     * @param requestBody
     * @return
     */
    public static String postJson(String url, Map<String, Object> param, Object requestBody) {
        // Timeout 0 leaves the request timeouts at the client defaults.
        return postJson(url, param, requestBody, 0);
    }

    /**
     * 发送post请求(json数据)
     *
     * @param url         URL接口地址
     * @param param       参数
     * @param requestBody 请求体
     * @param timeout     请求超时时间
     * @return 返回json字符串数据
     */
    public static String postJson(String url, Map<String, Object> param, Object requestBody, int timeout) {
        String server = parseUrl(url, param, false);
        String requestBodyStr;
        // A String body is sent as is, and any other object is serialized to JSON first, so a body
        // DpUtil has already serialized is not quoted again.
        if (requestBody instanceof String) {
            requestBodyStr = (String) requestBody;
        } else {
            requestBodyStr = JSONObject.toJSONString(requestBody);
        }

        HttpResult result = post(server, requestBodyStr, timeout);
        return result.getContent();
    }

    /**
     * 发送post请求(json 数据)
     *
     * @param url         url
     * @param requestBody requestBody
     * @return
     */
    public static HttpResult post(String url, String requestBody, int timeout) {
        // The tag and start time are taken before any work, so the finally block can log the
        // elapsed time even when the call fails.
        String flag = getFlag();
        long begin = System.currentTimeMillis();
        CloseableHttpClient client = HttpClients.createDefault();
        CloseableHttpResponse resp = null;
        HttpResult result = new HttpResult();
        try {
            logger.info("{} httputils request: {}", flag, url);
            logger.info("{} httputils requestbody: {}", flag, requestBody);
            HttpPost post = new HttpPost(url);
            //设置请求头信息
            post.addHeader("contentType", "application/json;charset=UTF-8");
            //请求头
            post.addHeader("Accept", "application/json");
            // A null body sends a POST with no entity.
            if (requestBody != null) {
                StringEntity entity = new StringEntity(requestBody, UTF8);
                // Attaching the entity sets the Content-Type header to application/json, and
                // StringEntity encodes the body as UTF-8.
                entity.setContentType("application/json");
                post.setEntity(entity);
            }
            setTimeOut(post, timeout);
            resp = client.execute(post);
            int status = resp.getStatusLine().getStatusCode();
            result.setStatus(status);
            HttpEntity r = resp.getEntity();
            // The body is decoded as UTF-8 and stored whatever the status, so an error page
            // reaches callers as content.
            String respContent = EntityUtils.toString(r, UTF8);
            result.setContent(respContent);
            logger.info("{} httputils resp : {}", flag, getLogMsg(respContent));
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("{} httputils exception : ", flag, e);
            throw new RuntimeException(e);
        } finally {
            // Runs on both success and failure, closing the response before the client.
            close(client, resp);
            logger.info("{} httputils timeconsuming : {} {}", flag, System.currentTimeMillis() - begin, url);
        }
        return result;
    }

    /**
     * @param url             url
     * @param timeout         timeout
     * @return result
     */
    public static HttpResult get(String url, int timeout) {
        // Follows the same steps as post, but sends no body and no JSON headers.
        String flag = getFlag();
        long begin = System.currentTimeMillis();
        CloseableHttpClient client = HttpClients.createDefault();
        CloseableHttpResponse resp = null;
        HttpResult result = new HttpResult();
        try {
            logger.info("{} httputils request: {}", flag, url);
            HttpGet get = new HttpGet(url);
            setTimeOut(get, timeout);
            resp = client.execute(get);
            int status = resp.getStatusLine().getStatusCode();
            result.setStatus(status);
            HttpEntity r = resp.getEntity();
            String respContent = EntityUtils.toString(r, UTF8);
            result.setContent(respContent);
            logger.info("{} httputils resp: {}", flag, getLogMsg(respContent));
        } catch (IOException e) {
            e.printStackTrace();
            logger.error("{} httputils exception: ", flag, e);
            throw new RuntimeException(e);
        } finally {
            close(client, resp);
            logger.info("{} httputils timeconsuming: {} {}", flag,
                (System.currentTimeMillis() - begin), url);
        }
        return result;
    }

    /**
     * Send GET.
     *
     * @param url       url
     * @param param     param
     * @param urlEncode urlEncode
     * @return result
     */
    public static HttpResult sendGet(String url, Map<?, Object> param, boolean urlEncode, int timeout) {
        // Unlike the string helpers, this passes the caller's timeout through and returns both
        // status and body.
        String path = parseUrl(url, param, urlEncode);
        return get(path, timeout);
    }

    /**
     * Joins entries as key=value with & and drops the leading &, so {a=1, b=2} gives "a=1&b=2" in
     * the map's iteration order. Values are not encoded here, and a null value throws
     * NullPointerException on toString. A null or empty map gives "".
     */
    private static String parseUri(Map<?, Object> param) {
        StringBuilder buff = new StringBuilder();
        if (param != null && param.size() > 0) {
            Set<? extends Entry<?, Object>> entries = param.entrySet();
            Iterator<? extends Entry<?, Object>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Entry<?, Object> entry = iterator.next();
                Object key = entry.getKey();
                String value = entry.getValue().toString();
                buff.append("&").append(key.toString()).append("=").append(value);
            }
            return buff.substring(1);
        }
        return "";
    }

    /**
     * @param url        url
     * @param uri        uri
     * @param needEncode needEncode
     * @return String
     */
    public static String parseUrl(String url, String uri, boolean needEncode) {
        if (uri == null) {
            return url;
        }
        String result;
        // A ? already in the URL means a query is present, so the new pairs join with &: "h/x?a=1"
        // plus "b=2" gives "h/x?a=1&b=2".
        if (url.indexOf("?") > -1) {
            result = url + "&" + uri;
        } else {
            result = url + "?" + uri;
        }
        // Only the query after the '?' is encoded, keeping its '=' and '&'; the path is kept as is.
        if (needEncode) {
            int idx = result.indexOf("?");
            if (idx == -1) {
                return result;
            }
            try {
                // A query of "q=a b&c=d" encodes to "q%3Da+b%26c%3Dd", and the replacements
                // restore = and & to give "q=a+b&c=d". An = or & inside a value is restored as
                // well and so stays unescaped.
                String queryStr = URLEncoder.encode(result.substring(idx + 1), UTF8).replace("%3D", "=").replace("%26", "&");
                result = result.substring(0, idx + 1) + queryStr;
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            return result;
        }
        return result;
    }

    /**
     * @param url        url
     * @param param      param
     * @param needEncode needEncode
     * @return string
     */
    public static String parseUrl(String url, Map<?, Object> param, boolean needEncode) {
        return parseUrl(url, parseUri(param), needEncode);
    }

    /**
     * A timeout of zero or less leaves the client defaults. Otherwise the connect timeout is fixed
     * at 3000 ms and the socket timeout is the given number of milliseconds.
     */
    private static void setTimeOut(HttpRequestBase req, int timeout) {
        if (timeout > 0) {
            RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(3000)
                .setSocketTimeout(timeout).build();
            req.setConfig(requestConfig);
        }
    }

    /**
     * Logs at most the first 200 characters of the body, and "null" for a missing one.
     */
    private static String getLogMsg(String respContent) {
        if (respContent == null) {
            return "null";
        }
        if (respContent.length() > 200) {
            return respContent.substring(0, 200);
        }
        return respContent;
    }

    /**
     * Each close is tried on its own, so a failure closing the response still lets the client
     * close. Such errors are only printed, never rethrown.
     */
    private static void close(CloseableHttpClient client, CloseableHttpResponse response) {
        if (response != null) {
            try {
                response.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (client != null) {
            try {
                client.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
