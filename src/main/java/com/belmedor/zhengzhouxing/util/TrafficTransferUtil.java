/*
 * Plans walking and public transit trips with the SuperMap network and transfer services, and
 * hands walking trips to the AMap walk navigation screen. Each query builds a parameter object and
 * sends it with process. Except in the callback variant, it then blocks on waitUntilProcessed and
 * reads the single result its listener stored. A transit query runs in two stages: the solution
 * service returns up to three ride plans, and solutionAnalyst names them and drops duplicate
 * names. Each remaining plan then goes to the transfer path service, and displayPathResult turns
 * the guide items into SinglePath steps and a total distance. The static travelTime, pointStart
 * and pointEnd are shared by all callers.
 */
package com.belmedor.zhengzhouxing.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.navi.model.NaviLatLng;
import com.supermap.android.commons.EventStatus;
import com.supermap.android.maps.Point2D;
import com.supermap.android.maps.Util;
import com.supermap.android.networkAnalyst.FindPathParameters;
import com.supermap.android.networkAnalyst.FindPathResult;
import com.supermap.android.networkAnalyst.FindPathService;
import com.supermap.android.networkAnalyst.TransportationAnalystParameter;
import com.supermap.android.networkAnalyst.TransportationAnalystResultSetting;
import com.supermap.android.trafficTransferAnalyst.StopQueryParameters;
import com.supermap.android.trafficTransferAnalyst.StopQueryResult;
import com.supermap.android.trafficTransferAnalyst.StopQueryService;
import com.supermap.android.trafficTransferAnalyst.TransferGuideItem;
import com.supermap.android.trafficTransferAnalyst.TransferLine;
import com.supermap.android.trafficTransferAnalyst.TransferLines;
import com.supermap.android.trafficTransferAnalyst.TransferPathParameters;
import com.supermap.android.trafficTransferAnalyst.TransferPathResult;
import com.supermap.android.trafficTransferAnalyst.TransferPathService;
import com.supermap.android.trafficTransferAnalyst.TransferPreference;
import com.supermap.android.trafficTransferAnalyst.TransferSolution;
import com.supermap.android.trafficTransferAnalyst.TransferSolutionParameters;
import com.supermap.android.trafficTransferAnalyst.TransferSolutionResult;
import com.supermap.android.trafficTransferAnalyst.TransferSolutionService;
import com.supermap.android.trafficTransferAnalyst.TransferStopInfo;
import com.supermap.android.trafficTransferAnalyst.TransferTactic;
import com.supermap.services.components.commontypes.Path;
import com.supermap.services.components.commontypes.Route;
import com.belmedor.zhengzhouxing.AppContext;
import com.belmedor.zhengzhouxing.gaode.GaoDeBasicWalkNaviActivity;
import com.belmedor.zhengzhouxing.info.TrafficInfo;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static helpers apart from the per-instance requestTimer; the callback variant of
 * excuteTransferAnalyst reaches instance members through a fresh instance.
 */
public class TrafficTransferUtil {
    /**
     * Written by the worker thread in openWalkingMapActivity and read later in the Runnable it
     * posts to the UI thread. Calls that overlap share these two fields.
     */
    static Point2D pointStart;
    static Point2D pointEnd;
    /**
     * 出行时间
     */
    private static String travelTime;
    /**
     * Counts down 10 seconds in 1-second ticks; when it finishes it passes null to its callBack.
     */
    private RequestTimer requestTimer = new RequestTimer(10000L, 1000L);

    /**
     * Fills an empty travelTime with the current time from StringUtils.getHHmm on first use. Later
     * calls keep returning that same value until setTravelTime replaces it.
     */
    public static String getTravelTime() {
        if (StringUtils.isEmptyString(travelTime))
            travelTime=StringUtils.getHHmm();
        return travelTime;
    }

    /**
     * An empty value makes the next getTravelTime call fall back to the current time again.
     */
    public static void setTravelTime(String travelTime) {
        TrafficTransferUtil.travelTime = travelTime;
    }

    /**
     * 步行导航
     */
    public static void openWalkingMapActivity(Context context, final TrafficInfo startInfo, final TrafficInfo endInfo) {
        // The dialog is shown on the calling thread and is dismissed only from the Runnable posted
        // back through handle.
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", "正在查询，请稍后...");
        // Bound to the calling thread's Looper, so the posted Runnable runs on the thread that
        // showed the dialog and can start activities there.
        final Handler handle = new Handler();
        new Thread() {
            @Override
            public void run() {
                List<Point2D> list = new ArrayList<>();
                // The entry named myLocation stands for the device position, whose GCJ-02
                // longitude and latitude are converted to Mercator. Any other entry's stored lng
                // and lat are used as x and y without conversion.
                if (myLocation.equals(startInfo.getName())) {
                    pointStart = Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y);
                } else {
                    pointStart = new Point2D(Double.parseDouble(startInfo.getLng()), Double.parseDouble(startInfo.getLat()));
                }
                if (myLocation.equals(endInfo.getName())) {
                    pointEnd = Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y);
                } else {
                    pointEnd = new Point2D(Double.parseDouble(endInfo.getLng()), Double.parseDouble(endInfo.getLat()));
                }
                list.add(pointStart);
                list.add(pointEnd);
                // Blocks this worker thread until the path service has answered, so the dialog
                // stays up for the whole query.
                excutePathService(ServerURL.url_excutePath, list);
                handle.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // Without GPS and AGPS the user is sent to the system location settings
                        // instead of navigation.
                        if (!AppUtil.isGPSAGPSOpen(context)) {
                            Toast.makeText(context, "开启导航请开启手机GPS和AGPS", Toast.LENGTH_SHORT).show();
                            Intent settinsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            context.startActivity(settinsIntent);
                        } else {
                            // Mercator2lonLat returns longitude in x and latitude in y, while
                            // NaviLatLng takes latitude first, hence the swapped order.
                            Point2D pointStartLL = Util.Mercator2lonLat(pointStart.x, pointStart.y);
                            NaviLatLng mStartLatlng = new NaviLatLng(pointStartLL.y, pointStartLL.x);
                            Point2D pointEndLL = Util.Mercator2lonLat(pointEnd.x, pointEnd.y);
                            NaviLatLng mEndLatlng = new NaviLatLng(pointEndLL.y, pointEndLL.x);
                            Intent walkIntent = new Intent(context, GaoDeBasicWalkNaviActivity.class);
                            walkIntent.putExtra("mStartLatlng", mStartLatlng);
                            walkIntent.putExtra("mEndLatlng", mEndLatlng);
                            walkIntent.putExtra("from", 1);
                            context.startActivity(walkIntent);
                        }
                    }
                });
            }
        }.start();

    }

    /**
     * Display name that marks a TrafficInfo as the device's current position; it is compared with
     * equals against the entry's name.
     */
    static String myLocation = "我的位置";

    /**
     * 路径查询服务,用于查询出行地点对间路经规划
     */
    public static ArrayList<ArrayList<Point2D>> excutePathService(String url, List<Point2D> list) {
        // Returns null for a null or empty URL or a null point list. An empty list still reaches
        // the service, with no nodes.
        if (url == null || "".equals(url) || null == list) {
            return null;
        }
        FindPathParameters waklParameter = new FindPathParameters();// 获取查询参数对象
        TransportationAnalystParameter param = GetGeneralParam();
        // Copies the points, in list order, into the node array the parameters require.
        Point2D[] nodes = new Point2D[list.size()];
        for (int i = 0; i < list.size(); i++) {
            nodes[i] = list.get(i);
        }
        waklParameter.nodes = nodes;
        waklParameter.parameter = param;
        FindPathService find = new FindPathService(url);// 实例化路径查询服务对象
        MyFindPathEventListener findPathEventListener = new MyFindPathEventListener();
        find.process(waklParameter, findPathEventListener);
        try {
            // process only starts the query; this wait blocks until the listener has been
            // notified. If the wait throws, the error is printed and whatever result the listener
            // holds, possibly none, is read anyway.
            findPathEventListener.waitUntilProcessed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FindPathResult result = findPathEventListener.getReult();
        if (result != null) {
            if (result.pathList != null) {
                Path[] pathsList = result.pathList;
                ArrayList<ArrayList<Point2D>> pathsPrintList = new ArrayList<>();
                // Produces one point list per returned path, in the service's order. A path
                // without a route or route points still adds an empty list, so indexes line up
                // with result.pathList.
                for (int i = 0; i < pathsList.length; i++) {
                    ArrayList<Point2D> rPoints = new ArrayList<>();
                    Route route = pathsList[i].route;
                    if (route != null && route.points != null) {
                        Point2D[] points = route.points;
                        for (int j = 0; j < points.length; j++) {
                            rPoints.add(new Point2D(points[j].x, points[j].y));
                        }
                    }
                    pathsPrintList.add(rPoints);
                }
                return pathsPrintList;
            }
        }
        // Reached when no result arrived or the result carried no path list.
        return null;
    }

    /**
     * Keeps only notifications whose payload is a FindPathResult. A later one overwrites an
     * earlier one, so getReult returns the last result seen, or null if none came.
     */
    static class MyFindPathEventListener extends FindPathService.FindPathEventListener {
        private FindPathResult pathResult;

        public MyFindPathEventListener() {
            super();
        }

        @Override
        public void onFindPathStatusChanged(Object arg0, EventStatus arg1) {
            if (arg0 instanceof FindPathResult) {
                pathResult = (FindPathResult) arg0;
            }
        }

        public FindPathResult getReult() {
            return pathResult;
        }
    }


    /**
     * Shared settings for the path query: routes are weighted by the Length field, and only route
     * data is returned, without edge features or edge geometry. Route points are all that
     * excutePathService reads.
     */
    public static TransportationAnalystParameter GetGeneralParam() {
        TransportationAnalystResultSetting tas = new TransportationAnalystResultSetting();
        tas.returnEdgeFeatures = false;
        tas.returnEdgeGeometry = false;
        tas.returnRoutes = true;
        TransportationAnalystParameter param = new TransportationAnalystParameter();
        param.weightFieldName = "Length";
        param.resultSetting = tas;
        return param;
    }

    /**
     * Synchronous transit query that blocks the calling thread until the solution service and then
     * every path query have answered. Returns null when no solution result arrives. hasDT must not
     * be null, because unboxing it in the subway check would throw.
     */
    public static SolutionsResult excuteTransferAnalyst(Context context, String url, TransferTactic tactic, TrafficInfo startInfo, TrafficInfo endInfo,Boolean hasDT){

        System.out.println("subway的状态:"+hasDT);
        SolutionsResult solutionsResult = new SolutionsResult();
        TransferSolutionResult transferSolutionResult = new TransferSolutionResult();
        TransferSolutionService service = new TransferSolutionService(url);
        TransferSolutionParameters parameters = new TransferSolutionParameters();
        Point2D p1,p2;
        // For the current position, the converted Mercator point is also written back into
        // startInfo's lat and lng, so the returned startInfo carries the point that was queried.
        if (startInfo.getName().equals("我的位置")) {
            p1 = Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y);
            startInfo.lat = p1.y+"";
            startInfo.lng = p1.x+"";
        } else {
            p1 = new Point2D(Double.parseDouble(startInfo.getLng()),
                    Double.parseDouble(startInfo.getLat()));
        }
        if (endInfo.getName().equals("我的位置")) {
            p2 = Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y);
            endInfo.lat = p2.y+"";
            endInfo.lng = p2.x+"";
        }else{
            p2 = new Point2D(Double.parseDouble(endInfo.getLng()),
                    Double.parseDouble(endInfo.getLat()));
        }
        parameters.points = new Point2D[]{p1, p2};
        // When hasDT is false the service is asked for plans without subway; otherwise the
        // preference keeps its default.
        if (!hasDT){
            parameters.transferPreference = TransferPreference.NO_SUBWAY;
        }

        parameters.transferTactic = tactic;
        // Asks for at most three plans. Plans with duplicate group names are dropped later, so
        // fewer groups may come back.
        parameters.solutionCount = 3;
        // Uses getTravelTime, so an unset travel time becomes the current time.
        parameters.travelTime = getTravelTime();
        MyTransferSolutionEventListener listener = new MyTransferSolutionEventListener();

        service.process(parameters, listener);

        try {
            listener.waitUntilProcessed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        transferSolutionResult = listener.getLastResult();
        if (transferSolutionResult == null) {
            return null;
        }//公交方案查询
        // solutionAnalyst runs one blocking path query per distinct plan, so this call can take
        // several round trips.
        solutionsResult = solutionAnalyst(url, transferSolutionResult, p1, p2);//分析公交方案
        solutionsResult.suggestWalking = transferSolutionResult.suggestWalking;
        solutionsResult.startInfo=startInfo;
        solutionsResult.endInfo=endInfo;
        return solutionsResult;
    }

    /**
     * Same pattern as MyFindPathEventListener: the last StopQueryResult seen is kept for
     * getLastResult, and other payloads are ignored.
     */
    public static class MyStopQueryEventListener extends StopQueryService.StopQueryEventListener {

        private StopQueryResult result;

        public StopQueryResult getLastResult() {
            return result;
        }

        @Override
        public void onStopQueryStatusChanged(Object arg0, EventStatus arg1) {
            if (arg0 instanceof StopQueryResult) {
                result = (StopQueryResult) arg0;
            }
        }

    }

    /**
     * Keeps the last TransferPathResult delivered; it is read through getResult after
     * waitUntilProcessed.
     */
    public static class MyTransferPathEventListener extends
            TransferPathService.TransferPathEventListener {
        private TransferPathResult result;

        @Override
        public void onTransferPathStatusChanged(Object arg0, EventStatus arg1) {
            if (arg0 instanceof TransferPathResult) {
                result = (TransferPathResult) arg0;
            }
        }

        public TransferPathResult getResult() {
            return result;
        }
    }

    /**
     * Outcome of one transit query. groupNames lists the plan names in the order they were first
     * seen, and pathsResults maps each of those names to its steps.
     */
    public static class SolutionsResult implements Serializable {
        private static final long serialVersionUID = 1L;
        public String tag = "";
        public List<String> groupNames = new ArrayList<>();
        public Map<String, PathsResult> pathsResults = new HashMap<>();
        public boolean suggestWalking;
        public TrafficInfo startInfo;
        public TrafficInfo endInfo;


    }

    /**
     * Steps of one plan, the total distance as text in kilometres, and the transfer count of the
     * solution it came from. distance stays null when the path query gave no guide items.
     */
    public static class PathsResult implements Serializable {
        private static final long serialVersionUID = 1L;
        public List<SinglePath> paths = new ArrayList<>();
        public String distance;
        public int transferCount;
    }

    /**
     * One guide step. It is either a walk, where path text, points and positions are filled but
     * not the line fields, or a ride on a line whose name has the form name#direction#terminus.
     */
    public static class SinglePath implements Serializable {
        private static final long serialVersionUID = 1L;
        public int lineType; // 0:公交 1：地铁

        public Boolean isWalk;

        public int startIndex;
        public int endIndex;
        /**
         * Set to startIndex + 1 by displayPathResult.
         */
        public int waitingIndex;
        public String lineName;
        public String endStation;
        /**
         * Parsed from the middle segment of the line name.
         */
        public int isUpDown;


        public String path;

        public Point2D startPoint = new Point2D();
        public Point2D endPoint = new Point2D();
        public List<Point2D> points = new ArrayList<>();
        public int passStopCount;
        public String startStopName;
        public String endStopName;
    }

    /**
     * Turns the solution list into named plans without duplicate names and queries the path of
     * each new name. Returns an empty SolutionsResult when the result or its solutionItems is
     * null.
     */
    private static SolutionsResult solutionAnalyst(String url, TransferSolutionResult result, Point2D p1, Point2D p2) {
        SolutionsResult solutionResult = new SolutionsResult();
        if (result == null || (result != null && result.solutionItems == null)) {
            return solutionResult;
        }
        List<String> names = new ArrayList<>();
        Map<String, PathsResult> pathsMap = new HashMap<>();
            for (TransferSolution solution : result.solutionItems) {
                TransferLines[] linesItems = solution.linesItems;
                // A solution without linesItems is skipped; the solutions grouped before and after
                // it are kept.
                if (linesItems == null) {
                    continue;
                }

                int transferCount = solution.transferCount;

                // Takes the first line of each leg. A leg with no lines leaves a null slot, which
                // adds no name but still gets a separator.
                TransferLine[] linesArray = new TransferLine[linesItems.length];
                String groupName = "";
                for (int j = 0; j < linesItems.length; j++) {
                    TransferLines lineItems = linesItems[j];
                    if (lineItems.lineItems.length > 0) {
                        linesArray[j] = lineItems.lineItems[0];
                    }
                    // Adds a separator before every leg after the first: "/" when transferCount is
                    // 0, otherwise "＞". For legs named "A#0#X" and "B#1#Y" this gives "A/B" or
                    // "A＞B".
                    if (j > 0) {
                        if (transferCount == 0) {
                            groupName += "/";
                        } else if (transferCount > 0) {
                            groupName += "＞";
                        }
                    }
                    if (linesArray[j] != null) {
                        // Only the text before the first '#' goes into the group name, so lines
                        // differing only in direction or terminus give the same name.
                        groupName += linesArray[j].lineName.split("#")[0];
                    }
                }
                Log.d("iserver", "groupName:" + groupName);
                // A plan whose group name was already seen is skipped, so the first of equal names
                // wins and no path query is sent for the rest.
                if (names.contains(groupName)) {
                    continue;
                } else {
                    // Blocks until the path service answers for this plan.
                    PathsResult pathResult = excuteTransferPath(url, linesArray, groupName, transferCount, p1, p2);
                    names.add(groupName);

                    pathResult.transferCount = transferCount;
                    pathsMap.put(groupName, pathResult);

                }
            }


        solutionResult.groupNames = names;
        solutionResult.pathsResults = pathsMap;

        return solutionResult;
    }

    /**
     * Looks up stops by keyword, with their positions, and blocks until the answer arrives.
     * Returns null when no StopQueryResult was delivered.
     */
    private static TransferStopInfo[] queryStop(String url, String name) {
        StopQueryService service = new StopQueryService(url);   //实例化站点查询服务对象
        StopQueryParameters parameters = new StopQueryParameters();     //实例化站点查询参数对象
        parameters.keyWord = name;   //设置站点查询关键字
        parameters.returnPosition = true;
        MyStopQueryEventListener listener = new MyStopQueryEventListener();
        service.process(parameters, listener);
        try {
            listener.waitUntilProcessed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        StopQueryResult result = listener.getLastResult();
        if (result == null) {
            return null;
        }
        return result.transferStopInfos;
    }

    /**
     * Queries the ride-and-walk path between p1 and p2 along the given lines and blocks for the
     * answer. Returns null only for a null or empty line array.
     */
    private static PathsResult excuteTransferPath(String url, TransferLine[] lines, String groupName, int transferCount, Point2D p1, Point2D p2) {
        if (lines == null || (lines != null && lines.length == 0)) {
            return null;
        }
        TransferPathService service = new TransferPathService(url);
        TransferPathParameters parameters = new TransferPathParameters();
        parameters.points = new Point2D[]{p1, p2};
        TransferLine[] transerLines = lines;
        // With no transfers only the first line is sent, so the path follows a single line.
        // Otherwise every leg's line is sent in order.
        if (transferCount == 0) {
            transerLines = new TransferLine[]{lines[0]};
        }
        parameters.transferLines = transerLines;
        MyTransferPathEventListener listener = new MyTransferPathEventListener();
        service.process(parameters, listener);
        try {
            listener.waitUntilProcessed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        TransferPathResult result = listener.getResult();
        // A missing result is handled by displayPathResult, which then returns an empty
        // PathsResult.
        return displayPathResult(result, groupName, transferCount);
    }

    /**
     * Converts guide items into SinglePath steps and sums their distances. An absent result, guide
     * or item array gives an empty PathsResult with a null distance.
     */
    private static PathsResult displayPathResult(TransferPathResult result, String groupName, int transferCount) {
        PathsResult pathsResult = new PathsResult();

        if (result == null || (result != null && result.transferGuide == null) || (result != null && result.transferGuide != null && result.transferGuide.items == null)) {
            return pathsResult;
        }

        List<SinglePath> paths = new ArrayList<>();

        double totalDistance = 0;

        TransferGuideItem[] transferGuideItems = result.transferGuide.items;
        Log.d("iserver", "transferGuideItems.length:" + transferGuideItems.length);
        for (int i = 0; i < transferGuideItems.length; i++) {
            TransferGuideItem transferGuideItem = transferGuideItems[i];
            SinglePath singlePath = new SinglePath();
            List<Point2D> points = new ArrayList<>();
            singlePath.isWalk = transferGuideItem.isWalking;
            // Any line name containing "地铁" is marked as subway (1), and every other name as bus
            // (0); walking items are classified the same way.
            singlePath.lineType = (transferGuideItem.lineName.contains("地铁") ? 1 : 0);
            if (transferGuideItem.isWalking) {
                // The walk text truncates the distance to whole metres: 123.9 becomes "步行123米".
                singlePath.path = "步行" + (int) transferGuideItem.distance + "米";
            } else if (transferGuideItem.lineName.contains("#")) {
                // For "A#1#B" this gives lineName "A", isUpDown 1 and endStation "B".
                String[] strs = transferGuideItem.lineName.split("#");
                singlePath.lineName = strs[0];
                singlePath.isUpDown = Integer.parseInt(strs[1]);
                singlePath.endStation = strs[2];
                singlePath.passStopCount = transferGuideItem.passStopCount;
                singlePath.startStopName = transferGuideItem.startStopName;
                singlePath.endStopName = transferGuideItem.endStopName;
                singlePath.path = "乘坐" + strs[0] + "(" + strs[2] + ")" + "经"
                        + transferGuideItem.passStopCount + "站，" + "在"
                        + transferGuideItem.endStopName + "下车";
            } else {
                // A riding item whose name has no '#' is dropped, and its distance is not added to
                // the total.
                continue;
            }
            if (transferGuideItem.route != null) {
                // Route points are copied one by one into new Point2D objects; a step with no
                // route keeps an empty point list.
                for (int j = 0; j < transferGuideItem.route.points.length; j++) {
                    points.add(new Point2D(
                            transferGuideItem.route.points[j].x,
                            transferGuideItem.route.points[j].y));
                }
            }

            singlePath.points = points;
            singlePath.startIndex = transferGuideItem.startIndex;
            singlePath.endIndex = transferGuideItem.endIndex;
            singlePath.waitingIndex = (transferGuideItem.startIndex + 1);
            singlePath.startPoint = transferGuideItem.startPosition;
            singlePath.endPoint = transferGuideItem.endPosition;

            // Only kept steps add to the total, walks included.
            totalDistance += transferGuideItem.distance;
            paths.add(singlePath);
        }
        // The items' distances are in metres. "#.00" always gives two decimals and drops a leading
        // zero: 3456 m becomes "3.46", and 500 m becomes ".50".
        pathsResult.distance = new DecimalFormat("#.00").format(totalDistance / 1000) +"公里";
        pathsResult.paths = paths;

        return pathsResult;
    }

    /**
     * Called by the callback variant with the caller's callback, before the solution query is
     * sent.
     */
    void setTimeOutCallback(SolutionsResultCallBack callBack) {
    }

    /**
     * Called on the UI thread just before the result is handed to the caller.
     */
    void stopTimer() {
    }

    /**
     * Callback variant. The paths are queried on the service's thread and the result is moved onto
     * the UI thread of the Activity, so context must be an Activity. resultCallBack receives null
     * when no solution result came back.
     */
    public static void excuteTransferAnalyst(final Context context, final String url, TransferTactic tactic, final TrafficInfo startInfo, final TrafficInfo endInfo, final Boolean hasDT, final SolutionsResultCallBack resultCallBack) {
        final TransferSolutionService service = new TransferSolutionService(url);
        final TransferSolutionParameters parameters = new TransferSolutionParameters();
        final Point2D ps;
        final Point2D pe;
        // Unlike the synchronous variant, this one does not write the converted current position
        // back into startInfo or endInfo.
        if (startInfo.getName().equals("我的位置")) {
            ps = Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y);
        } else {
            ps = new Point2D(Double.parseDouble(startInfo.getLng()),
                    Double.parseDouble(startInfo.getLat()));
        }
        if (endInfo.getName().equals("我的位置")) {
            pe = Util.lonLat2Mercator(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y);
        } else {
            pe = new Point2D(Double.parseDouble(endInfo.getLng()),
                    Double.parseDouble(endInfo.getLat()));
        }
        AppContext.printLog("起始点\t"+startInfo.getName()+":"+ps.x+","+ps.y);
        AppContext.printLog("结束点\t"+endInfo.getName()+":"+pe.x+","+pe.y);
        parameters.points = new Point2D[]{ps, pe};
        if (!hasDT){
            parameters.transferPreference = TransferPreference.NO_SUBWAY;
        }
        parameters.transferTactic = tactic;
        parameters.solutionCount = 3;
        parameters.travelTime = travelTime;
        // A fresh instance per call ties setTimeOutCallback and stopTimer to this query alone.
        final TrafficTransferUtil trafficTransferUtil = new TrafficTransferUtil();
        trafficTransferUtil.setTimeOutCallback(resultCallBack);
        // The listener calls back only when the service delivers a TransferSolutionResult; other
        // status notifications produce no callback.
        service.process(parameters, new MyTransferSolutionEventListener(new MyTransferSolutionEventListener.TransferSolutionResultCallBack() {
            @Override
            public void onResult(final TransferSolutionResult result) {
                // The path queries wait for their answers, so they run here on the service's thread.
                final SolutionsResult solutionsResult = result == null ? null : solutionAnalyst(url, result, ps, pe);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        trafficTransferUtil.stopTimer();
                        if (result == null) {
                            resultCallBack.onResult(null);
                        } else {
                            solutionsResult.suggestWalking = result.suggestWalking;
                            solutionsResult.startInfo=startInfo;
                            solutionsResult.endInfo=endInfo;
                            resultCallBack.onResult(solutionsResult);
                        }
                    }
                });
            }
        }));
    }


    /**
     * Supports two uses. With the no-argument constructor the caller waits and then reads
     * getLastResult. With a callback, onResult is called on the notifying thread each time a
     * solution result arrives.
     */
    public static class  MyTransferSolutionEventListener extends TransferSolutionService.TransferSolutionEventListener {

        public interface TransferSolutionResultCallBack {
            void onResult(TransferSolutionResult result);
        }

        private TransferSolutionResult lastResult;
        TransferSolutionResultCallBack callBack;

        public MyTransferSolutionEventListener() {
            super();
        }

        public MyTransferSolutionEventListener(TransferSolutionResultCallBack callBack) {
            super();
            this.callBack = callBack;
        }

        public TransferSolutionResult getLastResult() {
            return lastResult;
        }


        @Override
        public void onTransferSolutionStatusChanged(Object result, EventStatus arg1) {

            // Payloads that are not a TransferSolutionResult are ignored, leaving any earlier
            // result in place.
            if (! (result instanceof TransferSolutionResult) )
            {
                return;
            }
            lastResult = (TransferSolutionResult) result;
            if(callBack != null){
                callBack.onResult(lastResult);
            }


        }

    }


    /**
     * Receives the finished SolutionsResult, or null when there was none.
     */
    public interface SolutionsResultCallBack {
        void onResult(SolutionsResult result);
    }


    /**
     * As an inner class, each timer belongs to one TrafficTransferUtil instance. onFinish calls
     * callBack, so callBack has to be assigned before the countdown ends.
     */
    class RequestTimer extends CountDownTimer {
        public boolean isOnTick;
        public SolutionsResultCallBack callBack;

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public RequestTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            callBack.onResult(null);
        }
    }



}
