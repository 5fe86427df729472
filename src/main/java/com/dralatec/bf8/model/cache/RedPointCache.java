package com.dralatec.bf8.model.cache;

import com.dralatec.bf8.model.bean.HasUpdateEntity;

/**
 * Which red points to show: new video, new version, new message. The hasUpdate answer under the
 * name its callers use; the flags and their JSON keys are those of HasUpdateEntity.
 */
public class RedPointCache extends HasUpdateEntity {
}
