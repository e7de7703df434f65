/*
 * Supplies shared plumbing for readers that build a data dictionary container: subclasses fill the
 * protected ddContainer inside startIncomingTransform, and callers then read it through
 * getDdContainer. Input comes either from a set stream or from a file pattern, which
 * readFilePattern resolves into concrete files. handleBOMs strips a leading byte order mark from
 * XML text before it is parsed.
 */
package org.evrinor.dalsavik.mosaic.pl.convert.incoming;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.commons.io.input.BOMInputStream;
import org.apache.log4j.Logger;
import org.evrinor.dalsavik.mosaic.pl.dd.core.DDContainer;
import org.evrinor.dalsavik.mosaic.pl.dd.core.dto.DDContainerDTO;

/**
 *
 * This abstract class contains all basic methods and logic to supply and
 * organize all needed information and data to start the process (save/load)
 * 
 *
 */
public abstract class AbstractIncoming {
	protected final Logger logger = Logger.getLogger(getClass().getSimpleName());

	/**
	 * Stays null until a subclass's startIncomingTransform creates it, so getDdContainer only
	 * works after that call.
	 */
	protected DDContainer ddContainer = null;

	protected String filePattern = null;

	protected InputStream fileStream = null; 

	public abstract void startIncomingTransform() throws Exception;

	public DDContainerDTO getDdContainer() {
		// Throws NullPointerException if called before startIncomingTransform has filled
		// ddContainer.
		return ddContainer.getDdContainerDTO();
	}

	public String handleBOMs(String inXmlMessage) throws IOException {
		// The text is encoded to UTF-8 bytes and then decoded again; BOMInputStream with its
		// default settings drops a leading UTF-8 BOM, so only that marker is removed.
		String convertedXmlMessage = IOUtils.toString(new BOMInputStream(new ByteArrayInputStream(inXmlMessage.getBytes(StandardCharsets.UTF_8))), "UTF-8");
		return convertedXmlMessage;
	}

	public String getFilePattern() {
		return filePattern;
	}

	public void setFilePattern(String filePatterns) {
		this.filePattern = filePatterns;
	}

	/**
	 * Read a file pattern and return the matching files
	 * 
	 * @param filePattern
	 * @return File[]
	 */
	public File[] readFilePattern(String filePattern) {
		File path = null;
		FileFilter patternName = null;
		Integer pos = filePattern.lastIndexOf('/');

		WildcardFileFilter filter;

		// Without a slash the current working directory is searched and the filter uses its
		// default case handling, while the other branch matches names with the platform's case
		// rules.
		if (pos < 0) {
			path = new File(".");
			filter = new WildcardFileFilter(filePattern);
		} else {
			path = new File(filePattern.substring(0, pos));
			filter = new WildcardFileFilter(filePattern.substring(pos + 1, filePattern.length()), IOCase.SYSTEM);
		}

		File[] files = path.listFiles((FileFilter) filter);
		// listFiles returns null when the directory is missing or unreadable, so callers get an
		// empty array and can loop without a null check.
		return files != null ? files : new File[0];
	}

	public InputStream getFileStream() {
		return fileStream;
	}

	public void setFileStream(InputStream fileStream) {
		this.fileStream = fileStream;
	}

}
