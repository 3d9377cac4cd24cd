/*
 * Declares code and name accessors so shared code can page through different product types alike.
 */
package com.cyvelix.civ_ex.entity;

/**
 * 商品（配对行情、挂单）的共同部分：代码和名称。K线图用它在两种商品列表上翻页。
 */
public abstract class ProductEntity {

	public abstract String getCode();

	public abstract void setCode(String code);

	public abstract String getName();

	public abstract void setName(String name);
}
