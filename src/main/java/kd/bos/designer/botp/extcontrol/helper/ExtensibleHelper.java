/*
 * Loads a list of BotpExtPropertyConfig entries from one of two bundled JSON classpath resources.
 * The choice depends on the license model type and on two custom parameters read from the
 * parameter cache. loadExtPropertyConfigList picks and opens the stream, and getContent reads it
 * whole as UTF-8 text. fastjson and JsonUtils then map the array under the requested key into
 * config objects. Streams are closed in finally blocks so a failed read or parse still releases
 * them.
 */
package kd.bos.designer.botp.extcontrol.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.param.CustomParam;
import kd.bos.kdtx.common.util.JsonUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.param.impl.ParameterReaderServiceImpl;
import kd.bos.service.CoreLicenseService;

public class ExtensibleHelper {

    private static Log log = LogFactory.getLog(ExtensibleHelper.class);
    private static final String EXT_BIZ_BOTP_CONFIG_FILE = "/BizBotp/BotpExtPropertyConfig.json";
    private static final String EXT_BOTP_CONFIG_FILE = "/botp/BotpExtPropertyConfig.json";
    /**
     * Custom parameter that switches loading on or off; when it is absent, loading stays on.
     */
    private static final String CUSTOM_PARAM_KEY = "BOTP_LOAD_EXT_PROPERTY_CONFIG";
    /**
     * Custom parameter that makes the second file win over the first; when it is absent, the first
     * file is used.
     */
    private static final String CUSTOM_PRIORITY_PARAM_KEY = "PRIORITY_BOTP_LOAD_EXT_PROPERTY_CONFIG";

    /**
     * 加载配置文件
     */
    public static List<BotpExtPropertyConfig> loadExtPropertyConfigList(String param) {
        InputStream stream = null;
        try {
            // A file is opened only when isXK is false and the loading parameter is true.
            // Otherwise the stream stays null and an empty list comes back; for example, model
            // type 2 always yields an empty list.
            if (!isXK() && getParamExtPropertyConfig()) {
                stream = ExtensibleHelper.class.getResourceAsStream(EXT_BIZ_BOTP_CONFIG_FILE);
                // 优先加载Bos的配置文件
                if (getParamPriorityBosExtPropertyConfig() || stream == null) {
                    safeClose(stream);
                    stream = ExtensibleHelper.class.getResourceAsStream(EXT_BOTP_CONFIG_FILE);
                    log.info("XH extended control file :{}", EXT_BOTP_CONFIG_FILE);
                } else {
                    log.info("XH extended control file :{} ", EXT_BIZ_BOTP_CONFIG_FILE);
                }
            }
            if (stream == null) {
                return Collections.emptyList();
            }
            List<BotpExtPropertyConfig> extPropertyConfigList = new ArrayList<>(16);
            try {
                // getContent closes the stream itself, and the finally block below closes it once
                // more.
                JSONObject data = JSON.parseObject(getContent(stream));
                // Parsing empty text gives null in fastjson, so an empty file yields an empty list
                // rather than an error.
                if (data == null) {
                    return Collections.emptyList();
                }
                // Each array element is turned back into JSON text and mapped by JsonUtils, so the
                // list keeps the order the entries have in the file.
                JSONArray jsonArray = data.getJSONArray(param);
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    BotpExtPropertyConfig config = (BotpExtPropertyConfig) JsonUtils.parseJson(json.toJSONString(),
                            BotpExtPropertyConfig.class);
                    extPropertyConfigList.add(config);
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return extPropertyConfigList;
        } finally {
            if (stream != null) {
                safeClose(stream);
            }
        }
    }

    /**
     * Close failures are only logged, so cleanup never replaces the method's result or its
     * original exception.
     */
    private static void safeClose(InputStream fis) {
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                log.error(e);
            }
        }
    }

    /**
     * Reads the stream in 1024-byte chunks until read returns -1, then decodes all the bytes as
     * UTF-8. A null stream is rejected, and both streams are closed in finally even when reading
     * fails.
     */
    private static String getContent(InputStream in) throws IOException {
        if (in == null) {
            throw new IllegalArgumentException("InputStream cannot be null");
        }
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            // 定义一个数组缓冲区，用于存储读取的字节流数据
            byte[] buffer = new byte[1024];
            int len;
            // 读取输入流中的字节流数据到缓冲区
            while ((len = in.read(buffer)) != -1) {
                // 将缓冲区中的字节流数据写入到字节数组输出流中
                bos.write(buffer, 0, len);
            }
            // 刷新字节数组输出流
            bos.flush();
            // 将字节数组输出流中的字节流数据转换为字符串并返回
            byte[] data = bos.toByteArray();
            return new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                log.error(e);
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                log.error(e);
            }
        }
    }

    /**
     * True only when CoreLicenseService reports model type 2 or 4.
     */
    private static boolean isXK() {
        int modelType = CoreLicenseService.getModelType();
        return 2 == modelType || 4 == modelType;
    }

    /**
     * Defaults to true. A cached value is parsed with Boolean.parseBoolean, so any text other than
     * "true" in any case gives false, and isXK forces false regardless of the parameter.
     */
    public static boolean getParamExtPropertyConfig() {
        boolean checkParamFlag = true;
        ParameterReaderServiceImpl service = new ParameterReaderServiceImpl();
        Set<String> set = new HashSet<String>(1);
        set.add(CUSTOM_PARAM_KEY);
        CustomParam customParam = new CustomParam(set);
        Map<String, String> map = service.loadCustomParameterFromCache(customParam);
        if (map != null && map.get(CUSTOM_PARAM_KEY) != null) {
            checkParamFlag = Boolean.parseBoolean(map.get(CUSTOM_PARAM_KEY));
        }
        if (isXK()) {
            checkParamFlag = false;
        }
        return checkParamFlag;
    }

    /**
     * Defaults to false and parses a cached value the same way, with no license check.
     */
    private static boolean getParamPriorityBosExtPropertyConfig() {
        boolean priorityBosConfig = false;
        ParameterReaderServiceImpl service = new ParameterReaderServiceImpl();
        Set<String> set = new HashSet<String>(1);
        set.add(CUSTOM_PRIORITY_PARAM_KEY);
        CustomParam customParam = new CustomParam(set);
        Map<String, String> map = service.loadCustomParameterFromCache(customParam);
        if (map != null && map.get(CUSTOM_PRIORITY_PARAM_KEY) != null) {
            priorityBosConfig = Boolean.parseBoolean(map.get(CUSTOM_PRIORITY_PARAM_KEY));
        }
        return priorityBosConfig;
    }
}
