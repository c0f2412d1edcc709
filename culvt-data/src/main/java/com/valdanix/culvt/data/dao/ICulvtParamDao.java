/*
 * Repository for CulvtParam rows with Long keys, plus a lookup by device ID.
 */
package com.valdanix.culvt.data.dao;

import com.valdanix.culvt.data.entity.CulvtParam;
import com.valdanix.util.jpa.BaseRepository;

public interface ICulvtParamDao extends BaseRepository<CulvtParam,Long> {
	CulvtParam getByDeviceId(String deviceId);

}
