package com.elvovex.lib.base.db.liquibase;

import java.io.IOException;
import java.util.List;

import liquibase.resource.ClassLoaderResourceAccessor;
import liquibase.resource.Resource;

/**
 * A class path resource accessor that serves dir/name(table).xml from dir/name.xml: one change log
 * makes each table of its kind, and Liquibase tracks the changes of each table under its own
 * file name.
 */
public class ReplacingClassLoaderResourceAccessor extends ClassLoaderResourceAccessor {

	@Override
	public List<Resource> getAll(String path) throws IOException {
		// Drops a trailing parenthesised part before the extension, so "log/item(item_a).xml"
		// reads "log/item.xml"; other paths pass unchanged.
		return super.getAll(path.replaceFirst("\\([^()/]*\\)(\\.[^./]*)$", "$1"));
	}

}
