/*
 * Keeps a list of alternative domains and a switch flag. They are loaded first from a JSON string
 * cached in shared preferences and then refreshed from a remote endpoint. init runs
 * initCacheDomain synchronously before the network request, so getDomain returns cached entries
 * while the request is pending. The response callback later rebuilds the same list. Both paths
 * parse one shape: an object holding a domain array of url/host entries and a boolean switch.
 */
package com.evdelix.union.dl_common.common;

import android.content.Context;

import com.evdelix.union.dl_common.bean.DomainBean;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.evdelix.union.dl_common.utils.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchDomainManager {

    private static SwitchDomainManager sInstance;
    private static String EVDELIX_AGENT_DOMAIN_KEY = "evdelix_agent_domain_key";
    /**
     * Shared by the cache loader and the network callback. getDomain returns this same list, so
     * callers see later updates.
     */
    private ArrayList<DomainBean> payDomainList = new ArrayList<>();
    private boolean domainSwitch;
    private Context mContext;

    public static SwitchDomainManager getInstance() {
        if (sInstance == null) {
            sInstance = new SwitchDomainManager();
        }
        return sInstance;
    }

    private SwitchDomainManager() {
    }


    public ArrayList getDomain() {
        return payDomainList;
    }


    public void init(final Context context) {

        mContext = context;
        HashMap<String, Object> params = new HashMap<>();

        // Loading the cache first is what lets onSuccess decide whether a non-empty list may be
        // kept.
        initCacheDomain(context);

        RequestManager.request("https://api.domain-switch.example/v1" + "/multipleDomain", params, new HttpCallback<JSONObject>() {
            @Override
            public void onFail(int returnCode, String returnMsg) {
                LogUtil.d("reportRoleData " + returnMsg);

            }

            @Override
            public void onSuccess(JSONObject data) {
                if (null != data) {
                    JSONArray array = null;
                    try {
                        array = data.optJSONArray("domain");
                        domainSwitch = data.optBoolean("switch");
                        // 已有域名且未开启切换时，保持不变
                        if (payDomainList.size() > 0 && !domainSwitch) return;

                        payDomainList.clear();

                        for (int i = 0; i < array.length(); i++) {
                            DomainBean bean = new DomainBean();
                            JSONObject domain = array.getJSONObject(i);
                            bean.setUrl(domain.optString("url"));
                            // optString returns an empty string for an absent key, and setHost
                            // runs only when the entry's JSON text contains host.
                            if (domain.toString().contains("host")) {
                                bean.setHost(domain.optString("host"));
                            }
                            payDomainList.add(bean);
                        }

                        LogUtil.d("保存的域名:" + data.toString());
                        // The whole response is saved, so initCacheDomain on the next start
                        // rebuilds the same list and switch value.
                        SPUtil.putString(context, EVDELIX_AGENT_DOMAIN_KEY, data.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void initCacheDomain(Context context) {
        String domainStr = SPUtil.getString(context, EVDELIX_AGENT_DOMAIN_KEY);
        try {
            // A missing or malformed cache string fails here, before clear, so the list keeps its
            // contents and the exception is only printed.
            JSONObject data = new JSONObject(domainStr);
            JSONArray array = data.optJSONArray("domain");
            domainSwitch = data.optBoolean("switch");
            payDomainList.clear();
            for (int i = 0; i < array.length(); i++) {
                DomainBean bean = new DomainBean();
                JSONObject domain = array.getJSONObject(i);
                bean.setUrl(domain.optString("url"));
                if (domain.toString().contains("host")) {
                    bean.setHost(domain.optString("host"));
                }
                payDomainList.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("读取备用域名： " + domainStr);

    }

    public boolean isEvdelixDomainSwitch() {
        return domainSwitch;
    }
}
