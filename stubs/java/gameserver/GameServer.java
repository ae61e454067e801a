/*
 * Answers HTTP requests for one in-memory player on a loopback port, serving from construction
 * until stop(). handle drops the path's leading slash and, under the object's lock, lets a
 * one-shot refusal from refuseNext override answer(), which dispatches on that path; unknown paths
 * get a bodiless 404. Show calls store an amount in offers under gate, type or task plus the
 * number, and the matching claim removes it, so a repeated or unprompted claim gets code 2001.
 * Task claims and withdrawals write claimed flags and residue counts into config itself, so
 * earlier calls shape later answers.
 */
package gameserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN, not project code: the game's server, which is not part of this project. A small HTTP
 * server on the loopback address that answers each path the SDK posts to with {code, msg, data},
 * from its own config (CONFIG, which a test may change before the SDK asks) and one player's
 * state kept in memory: balance, offered red packets, sign-in days, draws, claimed tasks and
 * withdrawal records (the config's records are the player's earlier ones).
 */
public class GameServer {

    public static final String CONFIG = "{"
            + "'init': {'mediation': 0, 'biddingOpen': false, 'adCd': 0, 'answerInsertion': false,"
            + "  'luckyInsertion': false, 'taskInsertion': false, 'insertionConfig': '10_2,30_5', 'awCount': 10,"
            + "  'withdrawMode': 1, 'withdrawLimit': 5, 'withdrawSecondLimit': 80, 'warningDiffAmount': 0,"
            + "  'qtsOpen': false, 'luckACount': '5,10', 'questionMarkNum': 3, 'coopChannel': false,"
            + "  'attr': true, 'realAttr': true, 'forecast': true, 'floatRedUI': 5},"
            + "'redpacket': {'fullvideo': 10, 'playTime': 10, 'videoTimes': 3, 'newcomer': '0.30', 'round': '0.05',"
            + "  'typeAmount': '0.10', 'huanChongTasks': [],"
            + "  'achiveTaskReward': [0, 0.5, 0.6, 0.7, 0.8, 0.9, 1.0, 1.1, 1.2, 1.3, 1.4, 1.5, 1.6, 1.7, 1.8, 1.9,"
            + "    2.0, 2.1, 2.2, 2.3, 2.4, 2.5, 2.6, 2.7, 2.8, 2.9, 3.0, 3.1, 3.2, 3.3],"
            + "  'reward5Cfg': {'forceCfgs': [{'times': [3, -1], 'rate': [3]}]}},"
            + "'luckdraw': {'rewards': [{'rewardId': 1, 'rewardType': 1, 'rewardValue': '0.88'},"
            + "  {'rewardId': 2, 'rewardType': 2, 'rewardValue': '0'}, {'rewardId': 3, 'rewardType': 1, 'rewardValue': '1.88'},"
            + "  {'rewardId': 4, 'rewardType': 2, 'rewardValue': '50'}, {'rewardId': 5, 'rewardType': 1, 'rewardValue': '2.88'},"
            + "  {'rewardId': 6, 'rewardType': 2, 'rewardValue': '0'}, {'rewardId': 7, 'rewardType': 1, 'rewardValue': '0.58'},"
            + "  {'rewardId': 8, 'rewardType': 2, 'rewardValue': '100'}],"
            + "  'draws': [{'rewardType': 1, 'rewardValue': '0.88'}, {'rewardType': 2, 'rewardValue': '0.5'}]},"
            + "'rotary': {'dailyLimit': 3, 'rewards': [{'rewardType': 1, 'rewardValue': '0.20'},"
            + "  {'rewardType': 1, 'rewardValue': '0.50'}, {'rewardType': 1, 'rewardValue': '1.00'}]},"
            + "'sign': {'rewardConfList': [{'amount': '0.10', 'rewardType': 0}, {'amount': '0.20', 'rewardType': 0},"
            + "  {'amount': '0.50', 'rewardType': 1}, {'amount': '0.20', 'rewardType': 0}, {'amount': '0.30', 'rewardType': 0},"
            + "  {'amount': '0.40', 'rewardType': 0}, {'amount': '2.00', 'rewardType': 1}]},"
            + "'task': {'taskList': [{'taskId': 101, 'status': 0, 'rewardType': 0, 'extNum': 0, 'tagNum': 1, 'amount': '0.10'},"
            + "  {'taskId': 102, 'status': 0, 'rewardType': 0, 'extNum': 3, 'tagNum': 3, 'amount': '0.30'},"
            + "  {'taskId': 103, 'status': 0, 'rewardType': 1, 'extNum': 5, 'tagNum': 2, 'amount': '0.50'}]},"
            + "'withdraw': {'level': 1, 'tipBarList': ['每日可提现一次', '提现将在1-3个工作日内到账'],"
            + "  'withdrawConfigs': [{'id': 1, 'balance': '0.3', 'type': 1, 'residue': 1, 'daysLogin': 1, 'totalDdays': 1,"
            + "    'totalLevel': 0, 'daysUp': 0, 'tipBar1': '余额满足0.3元即可提现'},"
            + "    {'id': 2, 'balance': '300', 'type': 2, 'residue': 1, 'daysLogin': 1, 'totalDdays': 3, 'totalLevel': 30,"
            + "    'daysUp': 0, 'tipBar1': '累计登录3天，等级达到30级'},"
            + "    {'id': 3, 'balance': '500', 'type': 2, 'residue': 1, 'daysLogin': 1, 'totalDdays': 10, 'totalLevel': 31,"
            + "    'daysUp': 0, 'tipBar1': '累计登录10天，等级达到31级'}]},"
            + "'records': [{'date': '2026-12-01 10:00:00', 'amount': '0.3', 'msg': '提现失败',"
            + "  'info': '微信账户未实名，提现失败', 'status': 4}]"
            + "}";

    public final JSONObject config = JSON.parseObject(CONFIG);

    private final HttpServer server;
    private final Map<String, String[]> refusals = new HashMap<>();
    private final Map<String, BigDecimal> offers = new HashMap<>();
    private final List<Object> records = new ArrayList<>(config.getJSONArray("records"));
    private BigDecimal balance = BigDecimal.ZERO;
    private int signDays;
    private String lastSignDay;
    private int rotaryDraws;

    private GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static GameServer start(int port) {
        try {
            return new GameServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The next request to path is answered with this code and msg.
     */
    public synchronized void refuseNext(String path, String code, String msg) {
        refusals.put(path, new String[]{code, msg});
    }

    public synchronized String getBalance() {
        return balance.toPlainString();
    }

    public synchronized void setBalance(String balance) {
        this.balance = new BigDecimal(balance);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        JSONObject params = JSON.parseObject(read(exchange.getRequestBody()));
        JSONObject answer;
        synchronized (this) {
            String[] refusal = refusals.remove(path);
            answer = refusal != null ? result(refusal[0], refusal[1], null) : answer(path, params == null ? new JSONObject() : params);
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static JSONObject result(String code, String msg, Object data) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }

    private static JSONObject ok(Object data) {
        return result("0", "success", data);
    }

    private JSONObject dated(Object data) {
        JSONObject answer = ok(data);
        answer.put("timeStamp", System.currentTimeMillis());
        return answer;
    }

    private JSONObject pay(BigDecimal amount) {
        balance = balance.add(amount);
        JSONObject data = new JSONObject();
        data.put("amount", amount.toPlainString());
        data.put("balance", balance.toPlainString());
        return data;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private JSONObject offer(String key, BigDecimal amount, boolean huanChong, int gate) {
        offers.put(key, amount);
        JSONObject data = new JSONObject();
        data.put("amount", amount.toPlainString());
        data.put("huanChongStatus", huanChong);
        data.put("antiTag", 0);
        data.put("videoMultipleTag", 1);
        data.put("level", gate / 10 + 1);
        data.put("nextLevelTitleCount", (gate / 10 + 1) * 10);
        return data;
    }

    /**
     * Pays the red packet offered under key, times videoTimes for a video claim (rewardType 1).
     */
    private JSONObject claim(String key, JSONObject params) {
        BigDecimal amount = offers.remove(key);
        if (amount == null) {
            return result("2001", "红包已领取或不存在", null);
        }
        if (params.getIntValue("rewardType") == 1) {
            amount = amount.multiply(new BigDecimal(config.getJSONObject("redpacket").getIntValue("videoTimes")));
        }
        return ok(pay(amount));
    }

    private JSONObject answer(String path, JSONObject params) {
        JSONObject redpacket = config.getJSONObject("redpacket");
        switch (path) {
            case "xigua/init/config/v1":
                return ok(config.getJSONObject("init"));
            case "base/tv/config/v4":
                return ok(redpacket);
            case "dtbsf/configs/v2":
                return ok(config.getJSONObject("luckdraw"));
            case "xigua/circle/list/v1":
                return dated(config.getJSONObject("rotary"));
            case "xigua/sign/list/v1": {
                JSONObject sign = (JSONObject) config.getJSONObject("sign").clone();
                sign.put("allDays", signDays);
                return dated(sign);
            }
            case "xigua/task/list":
                return dated(config.getJSONObject("task"));
            case "xigua/rewardExplain/v1": {
                JSONObject withdraw = config.getJSONObject("withdraw");
                return ok(JSON.parseObject(withdraw.toJSONString()));
            }
            case "xigua/gate/reportV1": {
                int gate = params.getIntValue("gateNumber");
                BigDecimal amount = new BigDecimal(redpacket.getString(gate == 1 ? "newcomer" : "round"));
                return ok(offer("gate" + gate, amount, false, gate));
            }
            case "xigua/redpack/info/show/v1":
                return ok(offer("type" + params.getIntValue("redPackType"), new BigDecimal(redpacket.getString("typeAmount")), false, 0));
            case "xigua/redpack/task/show": {
                int taskId = params.getIntValue("taskId");
                JSONArray rewards = redpacket.getJSONArray("achiveTaskReward");
                BigDecimal amount = taskId < rewards.size() ? rewards.getBigDecimal(taskId) : BigDecimal.ZERO;
                return ok(offer("task" + taskId, amount, redpacket.getJSONArray("huanChongTasks").contains(taskId), 0));
            }
            case "xigua/gate/rewardV1":
                return claim("gate" + params.getIntValue("gateNumber"), params);
            case "xigua/redpack/info/draw":
                return claim("type" + params.getIntValue("redPackType"), params);
            case "xigua/redpack/task/reward":
                return claim("task" + params.getIntValue("taskId"), params);
            case "xigua/receive/v1":
                return luckDraw(params.getIntValue("rewardCount"));
            case "xigua/circle/draw/v1":
                return rotaryDraw();
            case "xigua/sign/report/v1":
                return signIn();
            case "xigua/task/draw":
                return taskDraw(params.getIntValue("taskId"));
            case "withdraw":
                return withdraw(params.getIntValue("n"), params.getIntValue("types"));
            case "withdraw/list":
                return ok(records);
            default:
                return null;
        }
    }

    /**
     * The draws follow the config's draw list, by draw number; cash is paid at once, a withdraw
     * chance only reported. Either lands on a tile of its type.
     */
    private JSONObject luckDraw(int rewardCount) {
        JSONObject luckdraw = config.getJSONObject("luckdraw");
        JSONArray draws = luckdraw.getJSONArray("draws");
        JSONObject draw = draws.getJSONObject((Math.max(rewardCount, 1) - 1) % draws.size());
        JSONObject data = new JSONObject();
        int type = draw.getIntValue("rewardType");
        for (Object tile : luckdraw.getJSONArray("rewards")) {
            if (((JSONObject) tile).getIntValue("rewardType") == type) {
                data.put("rewardId", ((JSONObject) tile).getIntValue("rewardId"));
                break;
            }
        }
        data.put("rewardType", type);
        data.put("rewardValue", draw.getString("rewardValue"));
        if (type == 1) {
            balance = balance.add(new BigDecimal(draw.getString("rewardValue")));
        }
        data.put("balance", balance.toPlainString());
        return ok(data);
    }

    private JSONObject rotaryDraw() {
        JSONObject rotary = config.getJSONObject("rotary");
        if (rotaryDraws >= rotary.getIntValue("dailyLimit")) {
            return result("3001", "今日抽奖次数已用完", null);
        }
        JSONArray rewards = rotary.getJSONArray("rewards");
        JSONObject reward = rewards.getJSONObject(rotaryDraws++ % rewards.size());
        JSONObject data = pay(new BigDecimal(reward.getString("rewardValue")));
        data.put("rewardValue", reward.getString("rewardValue"));
        data.put("rewardType", reward.getIntValue("rewardType"));
        return ok(data);
    }

    private JSONObject signIn() {
        if (today().equals(lastSignDay)) {
            return result("3002", "今日已签到", null);
        }
        JSONArray days = config.getJSONObject("sign").getJSONArray("rewardConfList");
        JSONObject day = days.getJSONObject(signDays % days.size());
        signDays++;
        lastSignDay = today();
        return ok(pay(new BigDecimal(day.getString("amount"))));
    }

    private JSONObject taskDraw(int taskId) {
        for (Object item : config.getJSONObject("task").getJSONArray("taskList")) {
            JSONObject task = (JSONObject) item;
            if (task.getIntValue("taskId") == taskId) {
                if (task.getBooleanValue("claimed")) {
                    return result("3003", "任务奖励已领取", null);
                }
                task.put("claimed", true);
                return ok(pay(new BigDecimal(task.getString("amount"))));
            }
        }
        return result("3004", "任务不存在", null);
    }

    /**
     * Lowers the balance by the item's amount (not for the 0.3 newcomer item, types 14, which the
     * SDK leaves out of its own balance too), counts down a limited item's residue and records
     * the withdrawal: 0.3 at once, larger amounts after review.
     */
    private JSONObject withdraw(int id, int types) {
        for (Object item : config.getJSONObject("withdraw").getJSONArray("withdrawConfigs")) {
            JSONObject withdrawItem = (JSONObject) item;
            if (withdrawItem.getIntValue("id") != id) {
                continue;
            }
            BigDecimal amount = new BigDecimal(withdrawItem.getString("balance"));
            if (withdrawItem.getIntValue("type") == 1 && withdrawItem.getIntValue("residue") <= 0) {
                return result("100008", "您已领取该福利", null);
            }
            if (balance.compareTo(amount) < 0) {
                return result("100009", "余额不足，无法提现", null);
            }
            if (types != 14) {
                balance = balance.subtract(amount);
            }
            withdrawItem.put("residue", withdrawItem.getIntValue("residue") - 1);
            boolean small = amount.compareTo(BigDecimal.ONE) < 0;
            JSONObject record = new JSONObject();
            record.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            record.put("amount", amount.toPlainString());
            record.put("msg", small ? "提现成功" : "审核中");
            record.put("info", small ? "已到账微信零钱" : "提现审核中，1-3个工作日到账");
            record.put("status", small ? 1 : 0);
            records.add(0, record);
            JSONObject data = new JSONObject();
            data.put("balance", balance.toPlainString());
            return result("0", "提现成功", data);
        }
        return result("100010", "提现额度未开启", null);
    }
}
