/*
 * Plain holder for an entity id, table name, column name and value.
 */
package model;

public class FcmUpdateEntity {
	public String entityId;
	public String tableName;
	public String columnName;
	public String value;
}
