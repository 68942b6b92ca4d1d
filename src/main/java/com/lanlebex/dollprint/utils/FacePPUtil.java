/*
 * Finds facial landmarks in a bitmap through a remote face API and turns them into screen points.
 * detect runs two HTTP calls on a worker thread: it uploads the JPEG to get a face_id, then asks
 * for that face's landmarks and hands the landmark JSON, or null on any failure, to the
 * FinishListner. A watchdog thread reads the shared mState field while this runs; if the state
 * does not reach STATE_OK in time, it marks an error, disconnects the shared urlConn and sends a
 * failure to the TaskHandler. handleJsonToPoint converts the landmark JSON using the bitmap saved
 * by detect, so detect must run first.
 */
package com.lanlebex.dollprint.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.JsonReader;

import com.facepp.http.PostParameters;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class FacePPUtil {

    /**
     * Progress states held in mState: NONE before the first reply, GET_FACEID once detection
     * returned, OK once landmarks arrived, ERROR after any failure or timeout.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_ERROR = STATE_NONE + 1;
    public static final int STATE_GET_FACEID = STATE_ERROR + 1;
    public static final int STATE_OK = STATE_GET_FACEID + 1;

    /**
     * Called on the worker thread, never the UI thread, with the landmark JSON on success or null
     * on failure.
     */
    public interface FinishListner {
        public void handle(String faceppString);
    }

    private FinishListner finish_listener;

    private String webSite = "http://apicn.faceplusplus.com/v2/";
    private String apiKey = "YOUR_API_KEY";
    private String apiSecret = "YOUR_API_SECRET";
    /**
     * Holds the most recent connection opened by request so the watchdog can disconnect it from
     * its own thread.
     */
    private HttpURLConnection urlConn;
    /**
     * Rebuilt on every handleJsonToPoint call, keyed by landmark name, with coordinates already
     * converted to bitmap pixels.
     */
    private HashMap<String, PonitInfo> pointInfos;
    /**
     * Set by detect and read by handleJsonToPoint to turn percentage coordinates into pixels.
     */
    private Bitmap mBitmap;
    private TaskService.TaskHandler mH;
    private Context mContext;
    /**
     * Shared by the worker and watchdog threads; each transition assigns a new AtomicInteger
     * instead of calling set.
     */
    private AtomicInteger mState = new AtomicInteger(STATE_NONE);

    public FacePPUtil(Context c, TaskService.TaskHandler handler) {
        mH = handler;
        mContext = c;
    }

    /**
     * One named landmark with its position in bitmap pixels.
     */
    public class PonitInfo {
        private String name;
        private PointF p = new PointF();

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public PointF getP() {
            return p;
        }

        public void setP(PointF p) {
            this.p = p;
        }

        public PonitInfo(String mname, float x, float y) {
            name = mname;
            p.x = x;
            p.y = y;
        }
    }

    public void detect(final Bitmap bitmap) {
        this.mBitmap = bitmap;
        // Resets progress so a watchdog started by this call does not read the previous run's
        // state.
        mState = new AtomicInteger(STATE_NONE);

        new Thread(new Runnable() {
            public void run() {
                String toGetFaceid_json;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // JPEG at quality 80 is the upload body for the detection call.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                byte[] array = stream.toByteArray();
                toGetFaceid_json = request("detection", "detect", null, new PostParameters().setImg(array));
                // A null reply means a network error or a non-200 status; the state check also
                // stops here if the watchdog has already declared a timeout.
                if (toGetFaceid_json != null && mState.get() != STATE_ERROR) {
                    mState = new AtomicInteger(STATE_GET_FACEID);
                } else {
                    if (finish_listener != null) {
                        finish_listener.handle(null);
                    }
                    return;
                }
                String muchPointJson = null;
                try {
                    JSONObject retObj = new JSONObject(toGetFaceid_json);
                    // Only the first detected face is used; an empty or missing face array throws
                    // JSONException and goes to the error branch below.
                    String faceid = retObj.getJSONArray("face").getJSONObject(0).getString("face_id");
                    muchPointJson = request("detection", "landmark", faceid, new PostParameters());

                    // Stops if the landmark call failed or the watchdog timed out while it was
                    // running.
                    if (muchPointJson == null || mState.get() == STATE_ERROR) {
                        if (finish_listener != null) {
                            finish_listener.handle(null);
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mState = new AtomicInteger(STATE_ERROR);
                    if (finish_listener != null) {
                        finish_listener.handle(null);
                    }
                    return;
                }
                try {
                    // A response carrying an error_code means the landmark call failed
                    JSONObject retObj = new JSONObject(muchPointJson);
                    retObj.getInt("error_code");
                    mState = new AtomicInteger(STATE_ERROR);
                    if (finish_listener != null) {
                        finish_listener.handle(null);
                    }
                } catch (JSONException e) {
                    if (finish_listener != null) {
                        mState = new AtomicInteger(STATE_OK);
                        finish_listener.handle(muchPointJson);
                    }
                }
            }
        }).start();
        // Starts the watchdog alongside the worker; it checks mState after 5 seconds.
        new TimeOutCheckThread().start();
    }

    /**
     * Posts a multipart form to webSite + control + "/" + action and returns the body on HTTP 200,
     * or null on any other status or exception.
     */
    public String request(String control, String action, String mface_id,
            PostParameters params) {
        String return_json_string = null;
        try {
            URL url = new URL(webSite + control + "/" + action);
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setRequestMethod("POST");
            // Each network step is limited to 3 seconds, separately from the watchdog's overall
            // limit.
            urlConn.setConnectTimeout(3000);
            urlConn.setReadTimeout(3000);
            urlConn.setDoOutput(true);
            urlConn.setRequestProperty("connection", "keep-alive");
            urlConn.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + params.boundaryString());

            // The caller's parameters, such as the image, come first; the credentials and optional
            // face_id are added to the same entity.
            MultipartEntity reqEntity = params.getMultiPart();
            reqEntity.addPart("api_key", new StringBody(apiKey));
            if (mface_id != null)
                reqEntity.addPart("face_id", new StringBody(mface_id));
            reqEntity.addPart("api_secret", new StringBody(apiSecret));
            reqEntity.writeTo(urlConn.getOutputStream());
            int responseCode = urlConn.getResponseCode();
            if (responseCode == 200) {
                StringBuffer rst = new StringBuffer();
                int len;
                byte[] buffer = new byte[1024];
                InputStream is = urlConn.getInputStream();
                // Each byte is cast to one char, so the body is read correctly only when it is
                // ASCII.
                while ((len = is.read(buffer)) > 0) {
                    for (int i = 0; i < len; i++) {
                        rst.append((char) buffer[i]);
                    }
                }
                return rst.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return return_json_string;
    }

    /**
     * Converts landmark JSON into 11 points scaled by screenScaleSize, or returns null if parsing
     * fails or any required landmark name is missing, since the resulting NullPointerException is
     * caught below.
     */
    public Point[] handleJsonToPoint(String json, double screenScaleSize) {
        pointInfos = new HashMap<String, PonitInfo>();
        Point[] five_point = null;
        try {
            JSONObject original_json = new JSONObject(json);
            if (original_json == null)
                return null;
            // Reads result[0].landmark, an object whose entries map a landmark name to an object
            // holding x and y.
            JSONObject base_json = original_json.getJSONArray("result")
                    .getJSONObject(0).getJSONObject("landmark");
            JsonReader reader = new JsonReader(new StringReader(
                    base_json.toString()));
            reader.beginObject();

            double x = 0, y = 0;
            // Each landmark object must hold exactly two fields, x and y, in either order; reading
            // a third field or missing one makes the reader throw.
            while (reader.hasNext()) {
                String s = reader.nextName();
                reader.beginObject();
                String s1 = reader.nextName();
                if (s1 != null && s1.toLowerCase().equals("x"))
                    x = reader.nextDouble() / 100 * mBitmap.getWidth();
                if (s1 != null && s1.toLowerCase().equals("y"))
                    y = reader.nextDouble() / 100 * mBitmap.getHeight();

                String s2 = reader.nextName();
                if (s2 != null && s2.toLowerCase().equals("x"))
                    x = reader.nextDouble() / 100 * mBitmap.getWidth();
                if (s2 != null && s2.toLowerCase().equals("y"))
                    y = reader.nextDouble() / 100 * mBitmap.getHeight();

                PonitInfo p = new PonitInfo(s, (float) x, (float) y);
                pointInfos.put(s, p);
                reader.endObject();
            }

            // Each point is scaled from bitmap pixels to screen pixels and truncated to int.
            Point p1 = new Point(
                    (int) (pointInfos.get("contour_left2").getP().x * screenScaleSize),
                    (int) (pointInfos.get("contour_left2").getP().y * screenScaleSize));
            Point p2 = new Point(
                    (int) (pointInfos.get("contour_right2").getP().x * screenScaleSize),
                    (int) (pointInfos.get("contour_right2").getP().y * screenScaleSize));
            Point p3 = new Point(
                    (int) (pointInfos.get("left_eye_center").getP().x * screenScaleSize),
                    (int) (pointInfos.get("left_eye_center").getP().y * screenScaleSize));
            Point p4 = new Point(
                    (int) (pointInfos.get("right_eye_center").getP().x * screenScaleSize),
                    (int) (pointInfos.get("right_eye_center").getP().y * screenScaleSize));
            Point p5 = new Point(
                    (int) (pointInfos.get("nose_left").getP().x * screenScaleSize),
                    (int) (pointInfos.get("nose_left").getP().y * screenScaleSize));
            Point p6 = new Point(
                    (int) (pointInfos.get("nose_right").getP().x * screenScaleSize),
                    (int) (pointInfos.get("nose_right").getP().y * screenScaleSize));
            Point p7 = new Point(
                    (int) (pointInfos.get("mouth_left_corner").getP().x * screenScaleSize),
                    (int) (pointInfos.get("mouth_left_corner").getP().y * screenScaleSize));
            Point p8 = new Point(
                    (int) (pointInfos.get("mouth_right_corner").getP().x * screenScaleSize),
                    (int) (pointInfos.get("mouth_right_corner").getP().y * screenScaleSize));
            Point p9 = new Point(
                    (int) (pointInfos.get("contour_left6").getP().x * screenScaleSize),
                    (int) (pointInfos.get("contour_left6").getP().y * screenScaleSize));
            Point p10 = new Point(
                    (int) (pointInfos.get("contour_right6").getP().x * screenScaleSize),
                    (int) (pointInfos.get("contour_right6").getP().y * screenScaleSize));
            Point p11 = new Point(
                    (int) (pointInfos.get("contour_left5").getP().x * screenScaleSize),
                    (int) (pointInfos.get("contour_left5").getP().y * screenScaleSize));
            Point p12 = new Point(
                    (int) (pointInfos.get("contour_right5").getP().x * screenScaleSize),
                    (int) (pointInfos.get("contour_right5").getP().y * screenScaleSize));
            // Line through the two mouth corners as y = kx + b, for example corners (100,200) and
            // (200,220) give k = 0.2 and b = 180.
            float k = (float) (p8.y - p7.y) / (p8.x - p7.x);
            float b = p8.y - k * p8.x;

            // Same line in the form Ax + By + C = 0, so the point-to-line distance is |Ax + By +
            // C| / sqrt(A² + B²).
            float A = k;
            float B = -1;
            float C = b;

            // 两点至直线的距离
            float dis6, dis5;
            // Only the left contour points 6 and 5 are compared; the right side follows the left
            // side's choice.
            dis6 = Math.abs(A * p9.x + B * p9.y + C)
                    / (float) Math.sqrt(A * A + B * B);
            dis5 = Math.abs(A * p11.x + B * p11.y + C)
                    / (float) Math.sqrt(A * A + B * B);

            Utils.LOGD("FacePPUtil", "dis6= " + dis6 + "dis5=" + dis5);

            // Jaw points default to contour pair 5.
            Point p13 = new Point(
                    (int) (pointInfos.get("contour_left5").getP().x * screenScaleSize),
                    (int) (pointInfos.get("contour_left5").getP().y * screenScaleSize));
            Point p14 = new Point(
                    (int) (pointInfos.get("contour_right5").getP().x * screenScaleSize),
                    (int) (pointInfos.get("contour_right5").getP().y * screenScaleSize));

            // Uses contour pair 6 instead when its left point lies closer to the mouth line than
            // contour_left5.
            if (dis6 < dis5) {
                p13 = new Point(
                        (int) (pointInfos.get("contour_left6").getP().x * screenScaleSize),
                        (int) (pointInfos.get("contour_left6").getP().y * screenScaleSize));
                p14 = new Point(
                        (int) (pointInfos.get("contour_right6").getP().x * screenScaleSize),
                        (int) (pointInfos.get("contour_right6").getP().y * screenScaleSize));
            }

            Point p15 = new Point(
                    (int) (pointInfos.get("contour_chin").getP().x * screenScaleSize),
                    (int) (pointInfos.get("contour_chin").getP().y * screenScaleSize));

            // Order: contour_left2, contour_right2, left and right eye centers, left and right
            // nose, left and right mouth corners, the chosen jaw pair, then chin.
            five_point = new Point[] { p1, p2, p3, p4, p5, p6, p7, p8, p13, p14, p15 };
        } catch (Exception e) {
            e.printStackTrace();
        }

        return five_point;
    }

    public void setFinishListener(FinishListner l) {
        finish_listener = l;
    }

    /**
     * 超时检查
     * 
     */
    private class TimeOutCheckThread extends Thread {
        private int timeout;
        private int retryCount = 0;
        private boolean isCancel = false;

        /**
         * timeout is the first wait in milliseconds; the default constructor uses 5000.
         */
        public TimeOutCheckThread(int timeout) {
            this.timeout = timeout;
        }

        public TimeOutCheckThread() {
            this(5000);
        }

        @Override
        public void run() {
            while (!isCancel) {
                try {
                    sleep(timeout);
                } catch (InterruptedException e) {
                }
                // Once landmarks have arrived, the thread ends without doing anything.
                if (mState.get() == STATE_OK) {
                    Utils.LOGD("FacePPUtil", "超时检查线程退出");
                    return;
                } else if (mState.get() == STATE_GET_FACEID) {
                    timeout = 1000;
                    if (retryCount < 3)
                        retryCount++;
                    else
                        break;
                } else {
                    // Still STATE_NONE after the first wait, meaning detection has not answered in
                    // 5 seconds, or already STATE_ERROR, fails at once.
                    break;
                }
            }
            Utils.LOGD("FacePPUtil", "网络五观识别超时");
            // Marking an error makes the worker thread stop at its next state check instead of
            // reporting a result.
            mState = new AtomicInteger(STATE_ERROR);
            // Disconnecting the current connection makes a blocked request on the worker thread
            // fail, so it returns null.
            urlConn.disconnect();
            mH.sendEmptyFailedMessage();
        }
    }
}
