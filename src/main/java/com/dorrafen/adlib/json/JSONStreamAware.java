package com.dorrafen.adlib.json;

import java.io.IOException;
import java.io.Writer;

/**
 * Beans that support customized output of JSON text to a writer shall implement this interface.
 * 
 */
public interface JSONStreamAware {
	/**
	 * write JSON string to out.
	 * 
	 * @param out the writer to write to
	 * @throws IOException if writing fails
	 */
	void writeJSONString(Writer out) throws IOException;
}
