package com.app.free.studio.customer;

import android.view.View;

/**
 * Supplies the pages of a PagerView. The pager asks for a page when it comes next to the current
 * one and drops it when it moves further away; the object instantiateItem returns is the page's
 * key, matched to its view through isViewFromObject.
 */
public abstract class PagerAdapterBase {

	public abstract int getCount();

	/**
	 * Adds the page's view to the container and returns its key.
	 */
	public abstract Object instantiateItem(View container, int position);

	/**
	 * Removes the page's view from the container.
	 */
	public abstract void destroyItem(View container, int position);

	public abstract boolean isViewFromObject(View view, Object object);
}
