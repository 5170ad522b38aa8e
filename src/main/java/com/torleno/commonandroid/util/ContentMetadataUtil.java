package com.torleno.commonandroid.util;

import com.torleno.commonandroid.db.ContentMetadataDao;

public class ContentMetadataUtil {

	/**
	 * @return true once now is past the content's expiration date
	 */
	public boolean hasContentExpired(ContentMetadataDao dao) {
		return DateUtil.getTimeInstance() > new DateUtil().formatExpirationDate(dao.fetchExpiration());
	}
}
