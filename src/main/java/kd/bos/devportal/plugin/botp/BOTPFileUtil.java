/*
 * Exports, imports and checks in BOTP rules (convert "cr", write-back "wb", balance update "bur")
 * as XML deploy files. On export, exportRulesFile writes each rule's deploy files under
 * <path>/metadata, adding a ShaUtil code file for .cr and .wb files; exportRule then zips that
 * tree, and chickInRule commits it to SVN instead. uploadRule reads a zip from the temp file cache
 * and checks every entry before deploying it: the entry layout, tamper codes, the referenced
 * entities and base data, and compatibility. After deploying, it restores the rule status flags.
 * checkXmlElementIsExist and checkWBXmlElement resolve the source and target entity types into
 * instance fields, and doCycleCheck and checkBaseData read those fields later in the same import,
 * so the checks must run in that order.
 */
package kd.bos.devportal.plugin.botp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.tempfile.TempFileCacheDownloadable;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.devportal.common.hosting.SVNUtil;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.ConvertRuleCache;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.param.CustomParam;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.balance.DesignBalanceRuleMeta;
import kd.bos.metadata.balance.DesignBalanceRuleMetaL;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.ConvertRuleWriter;
import kd.bos.metadata.botp.DesignConvertRuleMeta;
import kd.bos.metadata.botp.DesignWriteBackRuleMeta;
import kd.bos.metadata.botp.WriteBackRuleMetadata;
import kd.bos.metadata.botp.WriteBackRuleReader;
import kd.bos.metadata.botp.WriteBackRuleWriter;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.orm.query.QFilter;
import kd.bos.param.impl.ParameterReaderServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

import org.apache.commons.collections.CollectionUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class BOTPFileUtil {

	private static final Log logger = LogFactory.getLog(BOTPFileUtil.class);
	/**
	 * Subfolder that export writes rule files into. Every uploaded zip entry must start with this
	 * name, and zipFile cuts entry paths at its first occurrence.
	 */
	private static final String SUBPATH_METADATA = "metadata";
	/**
	 * Rule type codes. importRule and uploadRule accept files ending in "." plus the code as rule
	 * XML, and "." plus the code plus "x" as its language file.
	 */
	public static final String Type_ConvertRule = "cr";
	public static final String Type_WriteBackRule = "wb";
	public static final String Type_BalanceUpdateRule = "bur";
	/**
	 * Callers detect failure by the presence of this key in export, importRule and check-in
	 * results; uploadRule uses "ERROR" and "ImportDataWarnMsg" instead.
	 */
	private static final String KEY_ERROR = "error";
	private static final String BOS_BOTP_FORMPLUGIN = "bos-botp-formplugin";
	/**
	 * Selects which deploy files are fetched and which suffixes are accepted; any value other than
	 * cr, wb or bur makes exportRuleFile write nothing.
	 */
	private String ruleType;
	/**
	 * Null until checkXmlElementIsExist or checkWBXmlElement resolves the rule's target entity
	 * number.
	 */
	private MainEntityType targetMainEntityType;
	/**
	 * Resolved during validation; doCycleCheck hands it to checkBaseData, so
	 * checkXmlElementIsExist must have run first.
	 */
	private MainEntityType sourceMainEntityType;
	// 是否忽略导入扩展字段校验参数标识
	private static final String IGNORE_IMPORT_EXT_CHECK_PARAM_KEY = "ignoreImportExtCheckParamKey";

	/**
	 * cr:转换规则 wb：反写回填规则
	 * 
	 * @param ruleType
	 */
	public BOTPFileUtil(String ruleType) {
		// No validation here; an unknown code is only reported by buildCheckInShowParameter.
		this.ruleType = ruleType;
	}

	/**
	 * Builds modal parameters for the "botp_exportpath" dialog; showing it is left to the caller.
	 */
	public FormShowParameter buildExportShowParameter() {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_exportpath");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		return showParameter;
	}

	/**
	 * Writes every rule into exportPath/metadata and returns an empty string if any write recorded
	 * an error. Otherwise it zips the folder, deletes the loose files and returns the zip path, or
	 * an empty string if the zip is absent.
	 */
	public String exportRule(String exportPath, String[] ruleIds, JSONObject exportResult) {
		List<String> exportFiles = new ArrayList<>();
		// saveMetaXmlFile reports failures under KEY_ERROR in exportResult; the list of written
		// paths is not used here.
		exportRulesFile(exportPath, ruleIds, exportFiles, exportResult);
		if (exportResult.get(KEY_ERROR) != null) {
			return "";
		}
		// The archive is named after the first id only, so ruleIds must be non-empty; ids
		// {"A","B"} give exportPath/A.zip.
		zipFiles(ruleIds[0], exportPath);
		AppUtils.deleteFiles(exportPath);
		exportResult.put("success", ResManager.loadKDString("导出成功。", "BOTPFileUtil_19", BOS_BOTP_FORMPLUGIN));
		// The return value depends on whether the zip still exists after the cleanup above.
		File zipFile = new File(DevportalUtil.checkFilePath(exportPath + File.separator + ruleIds[0] + ".zip"));
		if (zipFile.exists()) {
			return zipFile.getPath();
		}

		return "";
	}

	/**
	 * Builds modal parameters for the "botp_importfile" dialog.
	 */
	public FormShowParameter buildImportShowParameter() {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_importfile");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		return showParameter;
	}

	/**
	 * Deploys every file in the archive's metadata folder that has the current type's suffixes.
	 * Unlike uploadRule, it runs no tamper, base data or compatibility checks.
	 */
	public boolean importRule(String zipFileName, JSONObject importResult) {
		// unZipSingleFile signals failure by putting KEY_ERROR into importResult, which is tested
		// right after.
		String localPath = DevportalUtil.unZipSingleFile(zipFileName, importResult);
		if (importResult.get(KEY_ERROR) != null) {
			return false;
		}

		// For ruleType "wb" the accepted suffixes are ".wb" and ".wbx".
		final String xmlFileSuffix = "." + this.ruleType;
		final String langFileSuffix = "." + this.ruleType + "x";
		String metadataFilePath = localPath + File.separator + SUBPATH_METADATA;
		String checkMetadataFilePath = DevportalUtil.checkFilePath(metadataFilePath);
		File metadataFile = new File(checkMetadataFilePath);
		String[] metadataFileList = metadataFile.list();
		// An archive without a metadata folder has no rule file to deploy.
		if (metadataFileList == null) {
			AppUtils.deleteFiles(localPath);
			importResult.put(KEY_ERROR, ResManager.loadKDString("导入失败，没有找到有效的规则文件。", "BOTPFileUtil_24", BOS_BOTP_FORMPLUGIN));
			return false;
		}
		for (int i = 0; i < metadataFileList.length; i++) {
			String fileName = metadataFileList[i];
			if (fileName.endsWith(xmlFileSuffix) || fileName.endsWith(langFileSuffix)) {
				String fullFileName = checkMetadataFilePath + File.separator + fileName;
				File file = new File(fullFileName);
				if (file.exists()) {
					Path filePath = Paths.get(DevportalUtil.checkFilePath(fullFileName));
					try (InputStream in = Files.newInputStream(filePath)) {
						// The buffer is sized to the file length; each successful read deploys the
						// whole buffer decoded as UTF-8.
						byte[] b = new byte[(int) file.length()];
						int count = 0;
						while ((count = in.read(b)) > 0) {
							String content = new String(b, StandardCharsets.UTF_8);
							MetadataDao.deployMetadata(content, null, null);
						}
					} catch (IOException e) {
						// The message names the rule type; the loop goes on with the remaining
						// files.
						importResult.put(KEY_ERROR,
								String.format(ResManager.loadKDString("%s格式文件导入出错。", "BOTPFileUtil_11", BOS_BOTP_FORMPLUGIN), this.ruleType));
					}
				}
			}
		}
		// The unzipped folder is removed whether or not a file failed, and success is reported
		// afterwards.
		AppUtils.deleteFiles(localPath);
		importResult.put("success", ResManager.loadKDString("导入成功。", "BOTPFileUtil_10", BOS_BOTP_FORMPLUGIN));
		return true;
	}

	/**
	 * Imports a rule zip held in the temp file cache. The configKey and id in fileUrl's query
	 * locate it, and the zip is read twice: once by ShaUtil.getCode, once entry by entry for
	 * checking and deploying. Returns false on the first failing entry; entries deployed before it
	 * stay deployed.
	 */
	public boolean uploadRule(String fileUrl, JSONObject importResult) {
		final String xmlFileSuffix = "." + this.ruleType;
		final String langFileSuffix = "." + this.ruleType + "x";
		TempFileCacheDownloadable.Content zipContent = null;
		TempFileCacheDownloadable.Content zipCodeContent = null;

		TempFileCacheDownloadable downLoad = (TempFileCacheDownloadable) CacheFactory.getCommonCacheFactory()
				.getTempFileCache();
		try {
			URL url = new URL(fileUrl);
			// Splits the query into pairs, e.g. "configKey=k&id=7" gives {configKey: k, id: 7};
			// every pair must contain "=".
			String[] queryParams = url.getQuery().split("&");
			Map<String, String> downloadFileParams = new HashMap<>(queryParams.length);
			for (String queryParam : queryParams) {
				String[] p = queryParam.split("=");
				downloadFileParams.put(p[0], p[1]);
			}
			// Two handles on the same cached file, because ShaUtil.getCode consumes one stream and
			// the zip reader below consumes the other.
			zipContent = downLoad.get(downloadFileParams.get("configKey"), downloadFileParams.get("id"));
			zipCodeContent = downLoad.get(downloadFileParams.get("configKey"), downloadFileParams.get("id"));
		} catch (MalformedURLException exp) {
			logger.error("import error：" + exp);
			// A malformed URL is stored under "ERROR", not KEY_ERROR.
			importResult.put("ERROR", exp);
			return false;
		}
		// 校验导入大小
		int limitsiz = 5 * 1024 * 1024;
		// Filled by ShaUtil.getCode and looked up below by file name without extension. When it is
		// empty, the tamper check is skipped.
		Map<String, String> map = new HashMap<String, String>(16);
		ShaUtil.getCode(zipCodeContent.getInputStream(), limitsiz, map);

		// Stays false when the zip holds only files of other types, which ends in the warning at
		// the end.
		boolean hasRuleFile = false;
		try (InputStream inStream = zipContent.getInputStream();
				ZipInputStream zipIn = new ZipInputStream(inStream);) {
			ZipEntry zipEntry = null;
			while ((zipEntry = zipIn.getNextEntry()) != null) {
				if (!zipEntry.isDirectory()) {
					String metaName = zipEntry.getName();
					// Entries must use the layout that export produces; a single stray entry
					// rejects the whole upload.
					if (!metaName.startsWith(SUBPATH_METADATA)) {
						importResult.put("ERROR", ResManager.loadKDString("导入与导出的文件格式必须保持一致。", "BOTPFileUtil_12", BOS_BOTP_FORMPLUGIN));
						return false;
					}
					int readLength = 0;
					int len = 0;
					// A fresh buffer of limitsiz (5 * 1024 * 1024 = 5242880 bytes) is allocated
					// for each matching entry.
					byte[] buf = new byte[limitsiz];
					// 只导入后缀与当前规则类型一致的文件
					if (!metaName.endsWith(xmlFileSuffix) && !metaName.endsWith(langFileSuffix)) {
						continue;
					}
					hasRuleFile = true;

					// Copies the entry one byte at a time until its end; len ends as the entry
					// length.
					while ((readLength = zipIn.read()) != -1) {
						buf[len] = (byte) readLength;
						len++;
					}
					String xmlContent = new String(buf, 0, len, "UTF-8");
					// Only .cr and .wb files are checked. Language files (.crx, .wbx) and .bur
					// files take the plain deploy in the else branch.
					if (metaName.endsWith(Type_ConvertRule) || metaName.endsWith(Type_WriteBackRule)) {
						RuleCompatibleImport ruleCompatibleImport = new RuleCompatibleImport(0);
						// 解析xml内容
						Document document = parseXml(xmlContent);
						// Strips the folder part, e.g. "metadata/abc.cr" gives "abc.cr", whose
						// stored code is looked up under "abc".
						String fileName = metaName.substring(metaName.lastIndexOf("/") + 1);
						String shaCode = ShaUtil.encryptSha256Salt(xmlContent, fileName);
						// When codes are present, a file whose computed code differs from its
						// stored one, or has none, stops the upload.
						if (map.size() > 0 && !shaCode.equals(map.get(fileName.substring(0, fileName.lastIndexOf("."))))) {
							importResult.put("ImportDataWarnMsg",
									ResManager.loadKDString("出厂规则存在导入防篡改控制，仅允许导入符合出厂规则管控策略的转换规则。",
											"BOTPFileUtil_6", "bos-botp-formplugin"));
							return false;
						}

						if (metaName.endsWith(Type_ConvertRule)) {
							// Resolves the entity types and may record warnings. Only
							// "ImportDataWarnMsg" (missing entity or parent rule) stops the
							// upload; "checkBaseDataWarnMsg" is informational.
							checkBaseDataIsExist(xmlContent, importResult);
							if (importResult.get("ImportDataWarnMsg") != null) {
								return false;
							}
							// 是否满足兼容性校验
							boolean flag = true;
							// When the custom parameter says to ignore checks, the rule is
							// deployed without the compatibility check.
							if (!ignoreCheck()) {
								// map.size() > 0 tells the check whether the archive carried
								// codes.
								flag = ruleCompatibleImport.checkConvertImport(document, importResult,
										map.size() > 0);
							}
							// 兼容性
							if (flag) {
								// A false result only skips deploying this entry; later entries
								// are still processed.
								List<String> ruleIds = MetadataDao.deployMetadata(xmlContent, null, null);
								// Reapplies the default and enabled flags read from the XML to
								// every rule id the deploy returned.
								resetConvertRuleStatus(document, ruleIds);
							}
						} else {
							// The write-back structure and references must pass first, and
							// checkWBXmlElement also resolves the entity type fields.
							if (!checkWBXmlElement(document, importResult)) {
								return false;
							}
							// 是否满足兼容性校验
							boolean flag = true;
							if (!ignoreCheck()) {
								flag = ruleCompatibleImport.checkWriteBackImport(document, importResult,
										map.size() > 0);
							}
							// 兼容性
							if (flag) {
								List<String> ruleIds = MetadataDao.deployMetadata(xmlContent, null, null);
								// Reapplies the XML's CustStatus to each deployed write-back rule.
								resetWriteBackRuleStatus(document, ruleIds);
							}
						}
					} else {
						// Language and .bur files are deployed with no checks.
						MetadataDao.deployMetadata(xmlContent, null, null);
					}
				}
			}
		} catch (Exception e) {
			// Any read, parse, check or deploy failure ends the upload, with the exception stored
			// under "ERROR".
			logger.error("import error：");
			logger.error(e);
			importResult.put("ERROR", e);
			return false;
		}
		if (!hasRuleFile) {
			importResult.put("ImportDataWarnMsg", ResManager.loadKDString("导入失败，没有找到有效的规则文件。", "BOTPFileUtil_24", BOS_BOTP_FORMPLUGIN));
			return false;
		} else {
			importResult.put("SUCCESS", ResManager.loadKDString("导入成功。", "BOTPFileUtil_10", BOS_BOTP_FORMPLUGIN));
			return true;
		}
	}

	/**
	 * 解析xml内容，不加载外部实体
	 */
	private static Document parseXml(String xmlContent) throws DocumentException, SAXException {
		// setFeature throws SAXException if the parser lacks one of these features; callers treat
		// that like a parse error.
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader.read(new StringReader(xmlContent));
	}

	private void resetWriteBackRuleStatus(Document document, List<String> ruleIds) {
		// tryGetCustStatus falls back to "1" when the XML has no CustStatus.
		String custStatus = tryGetCustStatus(document);
		WriteBackRuleReader reader = new WriteBackRuleReader();
		List<WriteBackRuleMetadata> ruleMetadataList = reader.loadMetas(ruleIds, false, false);
		for (WriteBackRuleMetadata writeBackRuleMetadata : ruleMetadataList) {
			writeBackRuleMetadata.getRuleElement().setCustStatus(custStatus);
			WriteBackRuleWriter.save(writeBackRuleMetadata);
		}
	}

	private void resetConvertRuleStatus(Document document, List<String> ruleIds) {
		// The flags are read once from the XML and applied to all deployed rules. "efRule" and
		// "nabled" are the nested names tryGetElementValue recognises.
		boolean defRule = tryGetElementValue(document, "efRule");
		boolean enabled = tryGetElementValue(document, "nabled");
		List<ConvertRuleMetadata> ruleMetadataList = ConvertMetaServiceHelper.batchLoadMeta(ruleIds.toArray(new String[0]), false);
		for (ConvertRuleMetadata ruleMetadata : ruleMetadataList) {
			ConvertRuleElement ruleElement = ruleMetadata.getRuleElement();
			ruleElement.setDefRule(defRule);
			ruleElement.setEnabled(enabled);
			ConvertRuleWriter.save(ruleMetadata);
			// Both the rule and its default status are saved, so the flags persist in both.
			ConvertRuleWriter.saveDefaultStatus(ruleMetadata);
		}
	}

	/**
	 * 校验反写规则导入文件中的节点元素是否满足要求
	 * 
	 * @param document
	 * @param importResult
	 * @return true:合法
	 */
	private boolean checkWBXmlElement(Document document, JSONObject importResult) {
		// Checks that the root has DesignMetas/DesignWriteBackRuleMeta, that the target and source
		// numbers are set and resolve to entity types, and that a non-blank ParentId names an
		// existing write-back rule.
		try {
			Element rootElement = document.getRootElement();
			// Structural misses return false without adding a message.
			if (rootElement.element("DesignMetas") == null) {
				return false;
			}
			if (rootElement.element("DesignMetas").element("DesignWriteBackRuleMeta") == null) {
				return false;
			}
			Element ruleMetaElement = rootElement.element("DesignMetas").element("DesignWriteBackRuleMeta");
			String target = ruleMetaElement.element("TargetEntityNumber").getText();
			StringBuilder warnMsg = new StringBuilder();
			// Unbound source or target goes to "checkBaseDataWarnMsg" through addImportResult,
			// whereas missing entities go to "ImportDataWarnMsg".
			if (StringUtils.isEmpty(target)) {
				warnMsg.append(ResManager.loadKDString("反写规则未绑定目标单据。", "BOTPFileUtil_22", BOS_BOTP_FORMPLUGIN));
				addImportResult(importResult, warnMsg);
				return false;
			}
			String source = ruleMetaElement.element("SourceEntityNumber").getText();
			if (StringUtils.isEmpty(source)) {
				warnMsg.append(ResManager.loadKDString("反写规则未绑定源单据。", "BOTPFileUtil_23", BOS_BOTP_FORMPLUGIN));
				addImportResult(importResult, warnMsg);
				return false;
			}
			// Stored in the field; the write-back path uses it only for this check.
			targetMainEntityType = getFormMainEntityType(target);
			if (targetMainEntityType == null) {
				warnMsg.append(String.format(ResManager.loadKDString("编码为%s目标单据不存在。", "BOTPFileUtil_15", BOS_BOTP_FORMPLUGIN),
						target));
				importResult.put("ImportDataWarnMsg", warnMsg.toString());
				return false;
			}
			sourceMainEntityType = getFormMainEntityType(source);
			if (sourceMainEntityType == null) {
				warnMsg.append(String.format(ResManager.loadKDString("编码为%s源单据不存在。", "BOTPFileUtil_16", BOS_BOTP_FORMPLUGIN),
						source));
				importResult.put("ImportDataWarnMsg", warnMsg.toString());
				return false;
			}

			String parentId = ruleMetaElement.element("ParentId").getText();
			// A blank ParentId means a standalone rule, which passes.
			if (!StringUtils.isNotBlank(parentId)) {
				return true;
			}
			// 如果父级规则不为空，则需要在当前数据中心查找父级规则
			WriteBackRuleReader reader = new WriteBackRuleReader();
			WriteBackRuleMetadata parentRuleMetadata = reader.loadMeta(parentId, false);
			if (parentRuleMetadata != null) {
				return true;
			}
			warnMsg.append(ResManager.loadKDString("导入规则在当前数据中心不存在父级规则，不允许导入。", "BOTPFileUtil_21", BOS_BOTP_FORMPLUGIN));
			importResult.put("ImportDataWarnMsg", warnMsg.toString());
			return false;
		} catch (Exception e) {
			// Returning true lets uploadRule deploy, e.g. when ParentId is absent and
			// element(...).getText() throws on the null element.
			logger.error(e);
			// 其它异常直接忽略
			return true;
		}
	}

	/**
	 * Resolves a convert rule flag; only "efRule" or "nabled" (ignoring case) are recognised,
	 * anything else gives true. It tries the top-level DefRule/Enabled under
	 * DesignConvertRuleMeta, then the nested element of the given name, then the parent rule's
	 * flag.
	 */
	private boolean tryGetElementValue(Document document, String extElementName) {
		// true is also the result when any step below throws.
		boolean elementValue = true;
		try {
			String baseElementName;
			boolean queryDefRule = "efRule".equalsIgnoreCase(extElementName);
			boolean queryEnabled = "nabled".equalsIgnoreCase(extElementName);
			if (queryDefRule) {
				baseElementName = "DefRule";
			} else if (queryEnabled) {
				baseElementName = "Enabled";
			} else {
				return elementValue;
			}
			Element designConvertRuleMetaElement = document.getRootElement().element("DesignMetas")
					.element("DesignConvertRuleMeta");
			Element baseElement = designConvertRuleMetaElement.element(baseElementName);
			// Every step of this nested path must exist, or the exception leaves the default true.
			Element extElement = designConvertRuleMetaElement.element("DataXml").element("ConvertRuleMetadata")
					.element("RuleElement").element("ConvertRuleElement").element(extElementName);
			// Neither element present means the flag is inherited from the rule named by ParentId.
			if (baseElement == null && extElement == null) {
				// 父级规则处理
				String parentId = designConvertRuleMetaElement.element("ParentId").getText();
				ConvertRuleMetadata parentRuleMetadata = ConvertMetaServiceHelper.loadMeta(parentId, false);
				if (queryDefRule) {
					elementValue = parentRuleMetadata.getRuleElement().isDefRule();
				} else if (queryEnabled) {
					elementValue = parentRuleMetadata.getRuleElement().isEnabled();
				}
			} else if (baseElement != null) {
				// Only the text "true", in any case, gives true; "1" or empty text gives false.
				elementValue = "true".equalsIgnoreCase(baseElement.getText());
			} else {
				elementValue = "true".equalsIgnoreCase(extElement.getText());
			}
		} catch (Exception e) {
			logger.error(e);
		}
		return elementValue;
	}

	private String tryGetCustStatus(Document document) {
		// Default used when any element on the path is missing.
		String custStatus = "1";
		try {
			custStatus = document.getRootElement().element("DesignMetas").element("DesignWriteBackRuleMeta").element("CustStatus").getText();
		} catch (Exception e) {
			logger.error(e);
		}
		return custStatus;
	}

	/**
	 * Reads the ignoreImportExtCheckParamKey custom parameter from the cached parameter reader. A
	 * missing map or value gives false, and so does any text other than "true" (any case), per
	 * Boolean.parseBoolean.
	 */
	private static boolean ignoreCheck() {
		boolean ignoreCheckParamFlag = false;
		ParameterReaderServiceImpl service = new ParameterReaderServiceImpl();
		Set<String> set = new HashSet<>(1);
		set.add(IGNORE_IMPORT_EXT_CHECK_PARAM_KEY);
		CustomParam customParam = new CustomParam(set);
		Map<String, String> map = service.loadCustomParameterFromCache(customParam);
		if (map != null && map.get(IGNORE_IMPORT_EXT_CHECK_PARAM_KEY) != null) {
			ignoreCheckParamFlag = Boolean.parseBoolean(map.get(IGNORE_IMPORT_EXT_CHECK_PARAM_KEY));
		}
		return ignoreCheckParamFlag;
	}

	/**
	 * 校验导入数据中的基础资料是否存在
	 * 
	 * @param xmlContent
	 * @param importResult
	 */
	private void checkBaseDataIsExist(String xmlContent, JSONObject importResult) {
		// Parses the rule XML again and validates the target, source and parent, which also sets
		// the entity type fields. It then walks every element and stores warnings about missing
		// base data under "checkBaseDataWarnMsg".
		try {
			Document document = parseXml(xmlContent);
			Element rootElement = document.getRootElement();
			StringBuilder warnMsg = new StringBuilder();
			// On failure the reason is already in importResult, so the walk is skipped.
			if (!checkXmlElementIsExist(rootElement, importResult))
				return;
			// 递归检查所有节点
			doCycleCheck(rootElement, warnMsg);
			String msg = warnMsg.toString();
			if (StringUtils.isNotEmpty(msg))
				importResult.put("checkBaseDataWarnMsg", msg);
		} catch (Exception e) {
			// Parse or lookup failures are only logged and leave importResult untouched, so the
			// upload continues.
			logger.info(e.getMessage());
		}
	}

	/**
	 * 校验目标单据，源单据，父级规则是否存在
	 * 
	 * @param rootElement
	 * @param importResult
	 * @return
	 */
	private boolean checkXmlElementIsExist(Element rootElement, JSONObject importResult) {
		if (rootElement.element("DesignMetas") == null)
			return false;
		if (rootElement.element("DesignMetas").element("DesignConvertRuleMeta") == null)
			return false;
		// Empty target text is reported before the source is looked at, so only the first missing
		// binding is named.
		String target = rootElement.element("DesignMetas").element("DesignConvertRuleMeta").element("TargetEntityNumber")
				.getText();
		StringBuilder warnMsg = new StringBuilder();
		if (StringUtils.isEmpty(target)) {
			warnMsg.append(ResManager.loadKDString("转换规则未绑定目标单据。", "BOTPFileUtil_13", BOS_BOTP_FORMPLUGIN));
			addImportResult(importResult, warnMsg);
			return false;
		}
		String source = rootElement.element("DesignMetas").element("DesignConvertRuleMeta").element("SourceEntityNumber")
				.getText();
		if (StringUtils.isEmpty(source)) {
			warnMsg.append(ResManager.loadKDString("转换规则未绑定源单据。", "BOTPFileUtil_14", BOS_BOTP_FORMPLUGIN));
			addImportResult(importResult, warnMsg);
			return false;
		}
		// 相关单据是否存在
		targetMainEntityType = getFormMainEntityType(target);
		if (targetMainEntityType == null) {
			warnMsg.append(String.format(ResManager.loadKDString("编码为%s目标单据不存在。", "BOTPFileUtil_15", BOS_BOTP_FORMPLUGIN),
					target));
			importResult.put("ImportDataWarnMsg", warnMsg.toString());
			return false;
		}
		sourceMainEntityType = getFormMainEntityType(source);
		if (sourceMainEntityType == null) {
			warnMsg.append(String.format(ResManager.loadKDString("编码为%s源单据不存在。", "BOTPFileUtil_16", BOS_BOTP_FORMPLUGIN),
					source));
			importResult.put("ImportDataWarnMsg", warnMsg.toString());
			return false;
		}

		// 父级规则check
		String parentId = rootElement.element("DesignMetas").element("DesignConvertRuleMeta").element("ParentId").getText();
		if (StringUtils.isNotBlank(parentId)) {
			// 如果父级规则不为空，则需要在当前数据中心查找父级规则
			ConvertRuleElement parentRuleElement = ConvertRuleCache.loadRule(parentId);
			if (parentRuleElement == null) {
				warnMsg.append(ResManager.loadKDString("导入规则在当前数据中心不存在父级规则，不允许导入。", "BOTPFileUtil_21", BOS_BOTP_FORMPLUGIN));
				importResult.put("ImportDataWarnMsg", warnMsg.toString());
				return false;
			}
		}
		return true;
	}

	private void addImportResult(JSONObject importResult, StringBuilder warnMsg) {
		// put replaces any earlier "checkBaseDataWarnMsg" instead of appending.
		importResult.put("checkBaseDataWarnMsg", warnMsg.toString());
	}

	/**
	 * @return 单据主实体类型，不存在时返回null
	 */
	private MainEntityType getFormMainEntityType(String entityNumber) {
		try {
			// Any exception from the metadata cache, e.g. for an unknown number, becomes null.
			return EntityMetadataCache.getDataEntityType(entityNumber);
		} catch (Exception exception) {
			return null;
		}
	}

	/**
	 * Depth-first walk that inspects only leaf elements. ValByCondiionsString holds JSON whose
	 * items carry condition.filterString, and FilterString holds a filter JSON; both are passed to
	 * checkBaseData against the source entity type.
	 */
	private void doCycleCheck(Element element, StringBuilder warnMsg) {
		List elements = element.elements();

		if (elements.size() == 0) {
			String name = element.getName();
			// 按条件取值中的过滤条件
			if ("ValByCondiionsString".equals(name)) {
				String valByCondiions = element.getStringValue();
				if (StringUtils.isNotEmpty(valByCondiions)) {
					JSONObject valByCondiionsObj = JSON.parseObject(valByCondiions);
					JSONArray jsonArray = valByCondiionsObj.getJSONArray("items");
					if (CollectionUtils.isEmpty(jsonArray)) {
						return;
					}
					for (Object item : jsonArray) {
						JSONObject jsonObject = (JSONObject) item;
						JSONObject conditionJson = jsonObject.getJSONObject("condition");
						// An item without a condition ends the scan of this element, so later
						// items are not checked.
						if (conditionJson == null)
							return;
						String filterString = conditionJson.getString("filterString");
						if (StringUtils.isNotEmpty(filterString))
							checkBaseData(filterString, sourceMainEntityType, warnMsg);
					}
				}
			} else if ("FilterString".equals(name)) {
				String val = element.getStringValue();
				if (StringUtils.isEmpty(val))
					return;
				checkBaseData(val, sourceMainEntityType, warnMsg);
			}
		} else {
			Iterator iterator = elements.iterator();
			while (iterator.hasNext()) {
				Element elem = (Element) iterator.next();
				doCycleCheck(elem, warnMsg);
			}
		}

	}

	/**
	 * For each filterRow entry with non-empty baseDataIds, it takes the first segment of fieldName
	 * as a field of the entity and follows further segments through nested base data types. It
	 * then looks up the first id in the last type reached, and each missing field or record adds
	 * its message once.
	 */
	private void checkBaseData(String filterJson, MainEntityType mainEntityType, StringBuilder warnMsg) {
		// 获取构造数据
		JSONObject jsonObject = JSON.parseObject(filterJson);

		Object filterRowObject = jsonObject.get("filterRow");
		if (filterRowObject == null)
			return;
		JSONArray filterRow = (JSONArray) filterRowObject;

		for (Object filterRowInfo : filterRow) {
			if (filterRowInfo == null) {
				continue;
			}
			JSONObject filterRowJson = (JSONObject) filterRowInfo;
			if (filterRowJson.get("baseDataIds") == null)
				continue;
			JSONArray baseDataIds = (JSONArray) filterRowJson.get("baseDataIds");
			if (CollectionUtils.isEmpty(baseDataIds)) {
				continue;
			}
			String fieldName = filterRowJson.getString("fieldName");
			if (StringUtils.isNotEmpty(fieldName)) {
				// e.g. "material.group" gives baseDataName "material" and one further step
				// "group".
				String[] fieldNames = fieldName.split("\\.");
				String baseDataName = fieldNames[0];
				IDataEntityProperty property = mainEntityType.getAllFields().get(baseDataName);
				if (property == null) {
					String noBaseData = String.format(ResManager.loadKDString("标识为%s基础资料不存在。","BOTPFileUtil_17",BOS_BOTP_FORMPLUGIN),baseDataName);
					// The contains check keeps a message from being added twice when several
					// filters name the same field.
					if (!warnMsg.toString().contains(noBaseData))
						warnMsg.append(noBaseData);
				}
				// Fields that are not base data properties are not looked up.
				if (property instanceof BasedataProp) {
					BasedataProp bdProp = (BasedataProp) property;
					// 多级基础资料取值
					BasedataEntityType bdType = (BasedataEntityType) bdProp.getComplexType();
					// A segment that is not a base data property keeps the current type, so the
					// last base data type reached is the one queried.
					for (int i = 1; i < fieldNames.length; i++) {
						Object o = bdType.getProperty(fieldNames[i]);
						if (o instanceof BasedataProp) {
							BasedataProp basedataProp = (BasedataProp) o;
							Object complexType = basedataProp.getComplexType();
							if (complexType instanceof BasedataEntityType) {
								bdType = (BasedataEntityType) complexType;
							}
						}
					}
					String bdName = bdType.getName();
					String displayName = bdType.getDisplayName() == null ? bdName
							: bdType.getDisplayName().getLocaleValue();
					// Only the first id of the row is checked.
					JSONObject baseDataId = (JSONObject) baseDataIds.get(0);
					String id = baseDataId.get("value").toString();

					if (bdType.getPrimaryKey() == null || StringUtils.isBlank(bdType.getPrimaryKey().getName())) {
						continue;
					}
					QFilter[] filter = null;
					// 获取基础资料的主键对象信息,不同的主键类型，查询的id类型都不一样
					String idProp = bdType.getPrimaryKey().getName();
					// A LongProp key needs a numeric id, so "100" becomes 100L; other key types
					// compare the string.
					if (bdType.getPrimaryKey() instanceof LongProp) {
						filter = new QFilter[] { new QFilter(idProp, "=", Long.parseLong(id)) };
					} else {
						filter = new QFilter[] { new QFilter(idProp, "=", id) };
					}
					DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(bdName, filter);
					if (dynamicObject == null || dynamicObject.getPkValue() == null) {
						String noBaseDataId = String.format(ResManager.loadKDString("基础资料【%1$s】不存在id为%2$s数据。","BOTPFileUtil_20",BOS_BOTP_FORMPLUGIN),displayName,id);
						if (!warnMsg.toString().contains(noBaseDataId))
							warnMsg.append(noBaseDataId);
					}
				}
			}
		}
	}

	/**
	 * Prepares the SVN login dialog for checking in rules of the current type. It requires at
	 * least one saved rule and exactly one owning app; on failure it puts KEY_ERROR and returns
	 * null.
	 */
	public FormShowParameter buildCheckInShowParameter(String[] ruleIds, JSONObject buildResult) {
		if (ruleIds == null || ruleIds.length == 0) {
			buildResult.put(KEY_ERROR, ResManager.loadKDString("请提交需要的规则“ruleIds”。","BOTPFileUtil_1",BOS_BOTP_FORMPLUGIN));
			return null;
		}
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setFormId("bos_devportal_svn_login");
		showParameter.setCustomParam("type", this.ruleType);
		// 不需要提交到服务端保存了
		showParameter.setCustomParam("issave", Boolean.FALSE);

		// 检查
		Class<?> designMetaClass = null;
		if (this.ruleType.equals(Type_ConvertRule)) {
			designMetaClass = DesignConvertRuleMeta.class;
		} else if (this.ruleType.equals(Type_WriteBackRule)) {
			designMetaClass = DesignWriteBackRuleMeta.class;
		} else if (this.ruleType.equals(Type_BalanceUpdateRule)) {
			designMetaClass = DesignBalanceRuleMeta.class;
		}
		if (designMetaClass == null) {
			buildResult.put(KEY_ERROR, ResManager.loadKDString("ruleType只能支持cr, wb, bur", "BOTPFileUtil_2", BOS_BOTP_FORMPLUGIN));
			return null;
		}
		// idsArray is built from the loaded design metadata, not from the input ids.
		Object[] designMetas = BusinessDataReader.load(ruleIds, OrmUtils.getDataEntityType(designMetaClass));
		JSONArray idsArray = new JSONArray();
		HashSet<String> bizAppIds = new HashSet<>();
		for (Object o : designMetas) {
			String ruleId = ((DesignMeta) o).getId();
			String bizAppId = ((DesignMeta) o).getBizappId();
			idsArray.add(ruleId);
			// Blank app ids are ignored, so rules without an app count toward the "no app" error.
			if (StringUtils.isNotBlank(bizAppId) && !bizAppIds.contains(bizAppId)) {
				bizAppIds.add(bizAppId);
			}
		}

		if (idsArray.size() == 0) {
			buildResult.put(KEY_ERROR, ResManager.loadKDString("请先保存规则。", "BOTPFileUtil_3", BOS_BOTP_FORMPLUGIN));
			return null;
		}
		if (bizAppIds.size() == 0) {
			buildResult.put(KEY_ERROR, String.format(ResManager.loadKDString("无法提交，找不到需要提交的%s路径，原因是未明确规则所属的应用。", "BOTPFileUtil_4", BOS_BOTP_FORMPLUGIN), "svn"));
			return null;
		}
		// e.g. rules belonging to apps A and B together are rejected.
		if (bizAppIds.size() > 1) {
			buildResult.put(KEY_ERROR, ResManager.loadKDString("请分开提交，每次只能提交属于一个应用的规则。", "BOTPFileUtil_5", BOS_BOTP_FORMPLUGIN));
			return null;
		}
		showParameter.setCustomParam("ruleids", idsArray.toJSONString());
		showParameter.setCustomParam("bizappid", bizAppIds.iterator().next());

		return showParameter;
	}

	public JSONObject chickInRule(JSONObject svnMsg, JSONArray idsArray, String bizAppId) {
		String property = System.getProperty("user.home");
		String filePath = property + File.separator + SUBPATH_METADATA;
		String localPath = svnMsg.getString("localpath");
		String checkLocalPath = DevportalUtil.checkFilePath(localPath);
		// The local path is cleared before checkout.
		AppUtils.deleteFile(localPath);
		File file = new File(checkLocalPath);
		if (file.exists()) {
			AppUtils.deleteFile(localPath);
		}

		HashSet<String> ruleIds = new HashSet<>();
		// Drops blank and duplicate ids, so each rule is written once.
		for (int i = 0; i < idsArray.size(); i++) {
			String ruleId = idsArray.getString(i);
			if (StringUtils.isNotBlank(ruleId) && !ruleIds.contains(ruleId)) {
				ruleIds.add(ruleId);
			}
		}
		// From here on, the message object returned by checkOutFiles is used and returned.
		svnMsg = SVNUtil.checkOutFiles(svnMsg);
		if (svnMsg.get(KEY_ERROR) != null) {
			return svnMsg;
		}

		List<String> exportFiles = new ArrayList<>();
		exportRulesFile(localPath, ruleIds.toArray(new String[ruleIds.size()]), exportFiles, svnMsg);
		if (svnMsg.get(KEY_ERROR) != null) {
			return svnMsg;
		}

		if (exportFiles.size() > 0) {
			// Commits both the rule files and the code files listed by exportRuleFile.
			svnMsg = SVNUtil.commitToSVN(exportFiles, svnMsg);
		} else {
			svnMsg.put(KEY_ERROR, ResManager.loadKDString("签入文件为空", "BOTPFileUtil_8", BOS_BOTP_FORMPLUGIN));
		}
		return svnMsg;
	}

	public void exportRulesFile(String exportPath, String[] ruleIds, List<String> exportFiles, JSONObject checkInMsg) {

		// Exports in order; one rule's error is recorded in checkInMsg without stopping the rest.
		for (String ruleId : ruleIds) {
			exportRuleFile(exportPath, ruleId, exportFiles, checkInMsg);
		}

	}

	/**
	 * Fetches one rule's deploy files by type, writes each under exportPath/metadata and appends
	 * the written paths to exportFiles. It also writes the ShaUtil code file that uploadRule
	 * compares against.
	 */
	public void exportRuleFile(String exportPath, String ruleId, List<String> exportFiles, JSONObject checkInMsg) {
		List<DeployFile> list = null;
		if (this.ruleType.equals(Type_ConvertRule)) {
			list = MetadataDao.getConvertRuleDeployFile(ruleId);
		} else if (this.ruleType.equals(Type_WriteBackRule)) {
			list = MetadataDao.getWriteBackRuleDeployFile(ruleId);
		} else if (this.ruleType.equals(Type_BalanceUpdateRule)) {
			IDataEntityType designMetaType = OrmUtils.getDataEntityType(DesignBalanceRuleMeta.class);
			IDataEntityType designMetaType_Lang = OrmUtils.getDataEntityType(DesignBalanceRuleMetaL.class);
			list = MetadataDao.getCustMetadataDeployFile(ruleId, designMetaType, designMetaType_Lang, Type_BalanceUpdateRule);
		} else {
			// Unknown types write nothing and report nothing.
			return;
		}
		for (DeployFile deployFile : list) {
			String fileName = deployFile.getFileName();
			String fileContent = deployFile.getFileContent();
			String exportFile = saveMetaXmlFile(exportPath, fileName, fileContent, checkInMsg);
			// 出厂规则防篡改功能，增加提交sha编码文件
			if (fileName.endsWith(Type_ConvertRule) || fileName.endsWith(Type_WriteBackRule)) {
				String shaCode = ShaUtil.encryptSha256Salt(fileContent, fileName);
				String exportShaCodeFile = ShaUtil.saveShaCodeFile(exportPath, shaCode, fileName);
				if (StringUtils.isNotBlank(exportShaCodeFile)) {
					exportFiles.add(exportShaCodeFile);
				}
			}
			if (StringUtils.isNotBlank(exportFile)) {
				exportFiles.add(exportFile);
			}
		}
	}

	/**
	 * Matches by endsWith, so e.g. "xcr" selects convert rules; any other type returns null.
	 */
	public static List<DeployFile> getRuleFile(String ruleType, String ruleId) {
		List<DeployFile> list = null;
		if (ruleType.endsWith(Type_ConvertRule)) {
			list = MetadataDao.getConvertRuleDeployFile(ruleId);
		} else if (ruleType.endsWith(Type_WriteBackRule)) {
			list = MetadataDao.getWriteBackRuleDeployFile(ruleId);
		} else if (ruleType.endsWith(Type_BalanceUpdateRule)) {
			IDataEntityType designMetaType = OrmUtils.getDataEntityType(DesignBalanceRuleMeta.class);
			IDataEntityType designMetaType_Lang = OrmUtils.getDataEntityType(DesignBalanceRuleMetaL.class);
			list = MetadataDao.getCustMetadataDeployFile(ruleId, designMetaType, designMetaType_Lang, Type_BalanceUpdateRule);
		}
		return list;
	}

	/**
	 * Writes the content as UTF-8 to exportPath/metadata/fileName, replacing an existing file. It
	 * returns the full path, or an empty string when creation fails or an IO error occurs; an IO
	 * error also sets KEY_ERROR.
	 */
	private String saveMetaXmlFile(String exportPath, String fileName, String fileContext, JSONObject checkInMsg) {
		try {
			String fullPath = getMetaXmlPath(exportPath, fileName);
			// 文件不存在先创建
			String[] abovePath = fullPath.split(fileName);
			File fileAbovePath = new File(DevportalUtil.checkFilePath(abovePath[0]));
			if (!fileAbovePath.exists()) {
				fileAbovePath.mkdirs();
			}
			File file = new File(DevportalUtil.checkFilePath(fullPath));
			if (file.exists()) {
				boolean deleteFile = file.delete();
				if (deleteFile) {
					logger.info(file + "delete:" + deleteFile);
				}
			}
			// createNewFile returns false if the file still exists, e.g. when the delete above
			// failed.
			boolean createFileFlag = file.createNewFile();
			if (!createFileFlag) {
				return "";
			}

			Path customFilePath = Paths.get(DevportalUtil.checkFilePath(fullPath));
			try (OutputStream outputStream = Files.newOutputStream(customFilePath);
					OutputStreamWriter writer = new OutputStreamWriter(outputStream,
							StandardCharsets.UTF_8);) {
				writer.write(fileContext);
			}

			return fullPath;
		} catch (IOException e) {
			checkInMsg.put(KEY_ERROR,
					String.format(ResManager.loadKDString("生成文件：%s出错", "BOTPFileUtil_9", BOS_BOTP_FORMPLUGIN), fileName));
			return "";
		}
	}

	private String getMetaXmlPath(String exportPath, String filename) {
		// Always joins with '/' regardless of platform.
		return String.format("%s/%s/%s", exportPath, SUBPATH_METADATA, filename);
	}

	/**
	 * Creates zipPath/zipName.zip and adds the files found under zipPath, with entry names
	 * relative to the first "metadata" in each path.
	 */
	private void zipFiles(String zipName, String zipPath) {
		JSONArray files = new JSONArray();
		final String zipCheckPath = DevportalUtil.checkFilePath(zipPath);
		File file = new File(DevportalUtil.checkFilePath(zipCheckPath));
		if (file.exists()) {
			files.add(zipCheckPath);
		}
		// 创建Zip包
		String zipFilePath = zipCheckPath + File.separator + zipName + ".zip";
		Path customZipPath = Paths.get(zipFilePath);
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(customZipPath));) {
			// 调用递归压缩方法进行目录或文件压缩
			zipFile(files, out);
		} catch (IOException e) {
			// IO errors become unchecked exceptions that propagate out of exportRule.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Recursive: a directory is replaced by its children's canonical paths, and a file is stored
	 * only if its path contains "metadata".
	 */
	private void zipFile(JSONArray files, ZipOutputStream out) {

		for (int i = 0; i < files.size(); i++) {
			File file = new File(DevportalUtil.checkFilePath((String) files.get(i)));
			if (file.isDirectory()) {
				File[] listFiles = file.listFiles();
				JSONArray temp_files = new JSONArray();
				if (listFiles != null) {
					for (File f : listFiles) {
						try {
							temp_files.add(f.getCanonicalPath());
						} catch (IOException e) {
							logger.error(e);
						}
					}
				}
				zipFile(temp_files, out);
			} else {
				String path = null;
				try {
					path = file.getCanonicalPath();
				} catch (IOException e) {
					logger.error(e);
				}

				if (path != null) {
					Path zipPath = Paths.get(DevportalUtil.checkFilePath(path));
					int metadataIndex = -1;
					// e.g. "C:\out\metadata\a.cr" becomes the entry "metadata/a.cr".
					if (path != null && path.contains(SUBPATH_METADATA)) {
						metadataIndex = path.indexOf(SUBPATH_METADATA);
					}
					if (metadataIndex != -1) {
						path = path.substring(metadataIndex, path.length());
						if (path != null && path.contains("\\")) {
							// Zip entry names use '/', so Windows separators are converted.
							path = path.replace('\\', '/');
						}
						try (BufferedInputStream in = new BufferedInputStream(Files.newInputStream(zipPath));) {
							ZipEntry entry = new ZipEntry(path);
							entry.setMethod(ZipEntry.DEFLATED);
							out.putNextEntry(entry);
							int n = 0;
							byte[] buf = new byte[1024];
							// Copies in 1 KB chunks until end of stream.
							while ((n = in.read(buf)) != -1) {
								out.write(buf, 0, n);
							}
							out.closeEntry();
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
				}
			}
		}
	}

}
