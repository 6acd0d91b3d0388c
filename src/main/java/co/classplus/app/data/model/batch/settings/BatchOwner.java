package co.classplus.app.data.model.batch.settings;

import java.io.Serializable;

import co.classplus.app.data.model.base.UserBaseModel;

/**
 * The owner or a faculty member (co-owner) of a batch.
 */
public class BatchOwner extends UserBaseModel implements Serializable {
}
