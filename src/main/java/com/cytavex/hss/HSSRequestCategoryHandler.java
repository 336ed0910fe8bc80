package com.cytavex.hss;

import com.cytavex.tools.requests.RequestCategory;
import com.cytavex.tools.requests.handlers.RequestCategoryHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's request categories: 0 for ordinary requests (licences, checkin, manifests) and 1 for
 * the files of downloads, with downloadThreads threads.
 */
public class HSSRequestCategoryHandler implements RequestCategoryHandler {

	public static final int CATEGORY_DEFAULT = 0;
	public static final int CATEGORY_DOWNLOAD = 1;

	private final List<RequestCategory> categories = new ArrayList<RequestCategory>();

	public HSSRequestCategoryHandler(int downloadThreads) {
		categories.add(new RequestCategory(CATEGORY_DEFAULT, "HSS requests", 2));
		categories.add(new RequestCategory(CATEGORY_DOWNLOAD, "HSS downloads", Math.max(1, downloadThreads)));
	}

	@Override
	public Iterable<RequestCategory> getCategories() {
		return categories;
	}
}
