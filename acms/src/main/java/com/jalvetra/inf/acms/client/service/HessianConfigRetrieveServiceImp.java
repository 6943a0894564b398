/*
 * Fetches a configuration map for a key through a remote Hessian service and mirrors the result
 * into the local file store. The proxy is created from serviceUrl on the first get call and then
 * kept, so the URL has to be settled before that call. Every get that gets a proxy then replaces
 * the whole local store with the reply through DynCfgUtil.refresh with clearing on.
 */
package com.jalvetra.inf.acms.client.service;

import com.caucho.hessian.client.HessianProxyFactory;
import com.jalvetra.inf.acms.client.DynamicConfigException;
import com.jalvetra.inf.acms.client.util.DynCfgUtil;
import com.jalvetra.inf.acms.client.util.TimeoutHessianProxyFactory;
import com.jalvetra.inf.acms.client.util.UrlUtil;
import com.jalvetra.inf.acms.remoting.HessianConfigRetrieveService;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HessianConfigRetrieveServiceImp {

    private static final Logger log = LoggerFactory.getLogger(HessianConfigRetrieveServiceImp.class);
    private String serviceUrl;
    public String getServiceUrl() {
        return serviceUrl;
    }
    public void setServiceUrl(String serviceUrl) {
        // A null argument is ignored, so an existing URL is kept.
        if(serviceUrl != null)
            this.serviceUrl = serviceUrl;
    }

    private HessianConfigRetrieveService configRetrieveService;

    public HessianConfigRetrieveServiceImp() {
        // Reads the URL from the properties UrlUtil loads; if that key is absent, serviceUrl stays
        // null until setServiceUrl supplies one.
        serviceUrl = UrlUtil.getClientProperty("configRetriveService.url");
    }

    public HessianConfigRetrieveServiceImp(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public HashMap<String,String> get(String key) {

        HashMap<String,String> result = null;
        if(configRetrieveService == null) {
            try {
                 log.info("hessian proxy create..url.." + serviceUrl);
                // A failure here is logged and rethrown as DynamicConfigException; the field stays
                // null, so the next get tries to create the proxy again.
                HessianProxyFactory hpf = new TimeoutHessianProxyFactory();
                configRetrieveService = (HessianConfigRetrieveService)hpf.create(HessianConfigRetrieveService.class, serviceUrl);
            }catch (Exception e) {
                StringBuilder sb = new StringBuilder();
                sb.append("ServiceUrl为").append(serviceUrl)
                        .append("Hessian远程调用代理创建异常:").append(e.getMessage());
                 if(log.isErrorEnabled())
                     log.error(sb.toString());
                 throw new DynamicConfigException(sb.toString());
            }
        }
        if(configRetrieveService != null)
            result = configRetrieveService.retriveConfig(key);
        // A null reply becomes an empty map, and since refresh clears old entries, the local store
        // file is then rewritten empty.
        if(result == null)
            result = new HashMap<String,String>();
        DynCfgUtil.refresh(result, true);
        return result;
    }
}
