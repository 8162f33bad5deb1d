package com.mivovia.controls;

import android.view.View;

/**
 * Shared contract for edit rows. getId, setTag, setVisibility and setOnClickListener have View's
 * signatures, so a View subclass meets them without extra code.
 */
public interface EditItemInte
{

	/**
	 * 设置边的标签名
	 * @param label
	 */
	public void setLabel(String label);
	
	public void setArrowVisibility(int visibility);
	
	/**
	 * 设置边项的文本，同时检查输入是否正确
	 * @param content
	 */
	public void setContent(CharSequence content);
	
	/**
	 * 设置默认的内容，不会有检查的功能，会使用新设置的内容
	 * @param content
	 */
	public void setDefaultContent(CharSequence content);
	
	/**
	 * 设置是否只读
	 */
	public void setReadOnly(boolean readOnly);

	/**
	 * 获取标签
	 */
	public String getLabel();
	
	/**
	 * 获取显示的内容
	 */
	public String getContent();
	
	/**
	 * 获取Key
	 */
	public String getKey();
	
	/**
	 * 设置Key
	 * @param key Key
	 */
	public void setKey(String key);

	/**
	 * 获取Value
	 */
	public Object getValue();

	/**
	 * 设置Value
	 * @param value 值
	 */
	public void setValue(Object value);

	/**
	 * 获取Value
	 */
	public Object getValue1();

	/**
	 * 设置Value
	 * @param value 值
	 */
	public void setValue1(Object value);

	/**
	 * 标识就这个Item的主要字符串数据
	 */
	public String getKey2() ;

	/**
	 * 标识就这个Item的主要字符串数据
	 */
	public void setKey2(String key2);

	/**
	 * 是否要修改了
	 */
	public boolean modified();
	
    /***
     * 设置默认
     */
    public void makeDefault();

    /***
     * 设置点击事件
     */
	public void setOnClickListener(View.OnClickListener listener);

	/**
	 * 获取Id
	 */
	public int getId(); 

	/**
	 * 设置Tag
	 */
	public void setTag(Object tag);

	/**
	 * Matches View.setVisibility so the whole row can be hidden through this interface.
	 */
	public void setVisibility(int visibility);
}
