package com.torleno.pediatrics.db;

import java.io.Serializable;

/**
 * One entry of the drug or formula list: its id, name and generic name.
 */
public class DrugSummaryInfo implements Serializable {
  long id;
  String name;
  /**
   * Has no default: stays null until set, so readers must allow for a null generic name.
   */
  String genericName;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getGenericName() {
    return genericName;
  }

  public void setGenericName(String genericName) {
    this.genericName = genericName;
  }
}
