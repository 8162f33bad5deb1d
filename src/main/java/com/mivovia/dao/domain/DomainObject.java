/*
 * Marker for the classes that DaoImpl can save, update or delete.
 */
package com.mivovia.dao.domain;

import java.io.Serializable;

public interface DomainObject extends Serializable {
}
