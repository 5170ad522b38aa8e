/*
 * Holds one drug class as a mutable bean: its id, its name and a list of member drug ids.
 * addDrugId appends to that list in call order and keeps duplicates, and getDrugIds returns the
 * same list rather than a copy.
 */
package com.torleno.pediatrics.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One drug class with the ids of its drugs.
 */
public class DrugClassSummaryInfo implements Serializable {
  long id;
  String name;
  List<Long> drugIds = new ArrayList<Long>();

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

  public void addDrugId(long drugId) {
    drugIds.add(drugId);
  }

  public List<Long> getDrugIds() {
    return drugIds;
  }
}
