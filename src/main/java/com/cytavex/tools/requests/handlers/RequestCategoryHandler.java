package com.cytavex.tools.requests.handlers;

import com.cytavex.tools.requests.RequestCategory;

/**
 * Lists the request categories; RequestExecutorService keeps one thread pool per category.
 */
public interface RequestCategoryHandler {

	Iterable<RequestCategory> getCategories();
}
