/*
 * Drives the formula editor (botp_formula), the base of the condition editor. The form is opened
 * with the formula JSON ("formula"), the entity it is written on ("entitynumber") and that
 * entity's field tree ("treenodes"). The expression is shown in the expression field; a double
 * click on a field node of the tree appends the field to it. On OK the formula is read back from
 * the form, its readable text (field names turned into captions) is set as exprTran and exprDesc,
 * and the JSON goes back to the parent before the form closes. Subclasses change how the formula
 * is deserialized, read, written and translated through the protected hooks.
 */
package kd.bos.designer.botp;

import java.util.EventObject;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormulaEdit extends AbstractFormPlugin implements TreeNodeClickListener {

	protected static final String KEY_EXPRESSION = "expression";
	protected static final String KEY_FIELDTREE = "fieldtree";
	private static final String KEY_BTNOK = "btnok";
	private static final String KEY_BTNCANCEL = "btncancel";
	// 字符串常量或字段路径
	private static final Pattern TOKEN = Pattern.compile("'[^']*'|\"[^\"]*\"|[A-Za-z_]\\w*(\\.[A-Za-z_]\\w*)*");

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(KEY_BTNOK, KEY_BTNCANCEL);
		TreeView fieldTree = this.getView().getControl(KEY_FIELDTREE);
		fieldTree.addTreeNodeClickListener(this);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		String formulaJson = this.getView().getFormShowParameter().getCustomParam("formula");
		this.setFormulaObj(this.deserialize(formulaJson));
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// 字段树
		String treeNodes = this.getView().getFormShowParameter().getCustomParam("treenodes");
		if (StringUtils.isNotBlank(treeNodes)) {
			TreeView fieldTree = this.getView().getControl(KEY_FIELDTREE);
			fieldTree.addNode(SerializationUtils.fromJsonString(treeNodes, TreeNode.class));
		}
	}

	@Override
	public void click(EventObject e) {
		String key = ((Control) e.getSource()).getKey();
		if (KEY_BTNOK.equals(key)) {
			String formulaJson = this.getView().getFormShowParameter().getCustomParam("formula");
			CRFormula formulaObj = this.deserialize(formulaJson);
			this.getFormulaObj(formulaObj);
			String exprTran = this.tranFormula(formulaObj);
			formulaObj.setExprTran(exprTran);
			formulaObj.setExprDesc(exprTran);
			this.getView().returnDataToParent(SerializationUtils.toJsonString(formulaObj));
			this.getView().close();
		} else if (KEY_BTNCANCEL.equals(key)) {
			this.getView().close();
		}
	}

	@Override
	public void treeNodeDoubleClick(TreeNodeEvent e) {
		// 双击字段节点，把字段追加到表达式
		String nodeId = String.valueOf(e.getNodeId());
		if (this.getMainType() != null && this.getMainType().findProperty(nodeId.split("\\.")[0]) == null) {
			return;
		}
		String expression = (String) this.getModel().getValue(KEY_EXPRESSION);
		this.getModel().setValue(KEY_EXPRESSION, StringUtils.isBlank(expression) ? nodeId : expression + nodeId);
	}

	protected CRFormula deserialize(String json) {
		if (StringUtils.isBlank(json)) {
			return new CRFormula();
		}
		return SerializationUtils.fromJsonString(json, CRFormula.class);
	}

	protected void setFormulaObj(CRFormula formulaObj) {
		this.getModel().setValue(KEY_EXPRESSION, formulaObj.getExpression());
	}

	protected void getFormulaObj(CRFormula formulaObj) {
		formulaObj.setExpression((String) this.getModel().getValue(KEY_EXPRESSION));
	}

	/**
	 * 表达式中的字段标识翻译为字段标题，如 amount > 10 翻译为 金额 > 10；字符串常量不翻译
	 */
	protected String tranFormula(CRFormula formulaObj) {
		String expression = formulaObj.getExpression();
		MainEntityType mainType = this.getMainType();
		if (StringUtils.isBlank(expression) || mainType == null) {
			return StringUtils.isBlank(expression) ? "" : expression;
		}
		StringBuffer tran = new StringBuffer();
		Matcher matcher = TOKEN.matcher(expression);
		while (matcher.find()) {
			String token = matcher.group();
			boolean field = Character.isLetter(token.charAt(0)) || token.charAt(0) == '_';
			if (field && mainType.findProperty(token.split("\\.")[0]) != null) {
				token = EntityParseHelper.buildPropFullCaption(mainType, token);
			}
			matcher.appendReplacement(tran, Matcher.quoteReplacement(token));
		}
		matcher.appendTail(tran);
		return tran.toString();
	}

	private MainEntityType getMainType() {
		String entityNumber = this.getView().getFormShowParameter().getCustomParam("entitynumber");
		return StringUtils.isBlank(entityNumber) ? null : EntityMetadataCache.getDataEntityType(entityNumber);
	}
}
