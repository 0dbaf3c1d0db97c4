package com.branelor.cart;

/**
 * An item of the shopping cart.
 */
public class CartItem
{
}
