package com.branelor.cart;

import java.util.ArrayList;

/**
 * The items the user is ordering.
 */
public class ShoppingCart
{
	private final ArrayList<CartItem> items = new ArrayList<>();

	public ArrayList<CartItem> getItems()
	{
		return items;
	}
}
