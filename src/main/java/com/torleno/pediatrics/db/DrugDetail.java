/*
 * Holds one monograph subsection as a mutable bean: its own id, its subsection id and section id,
 * the section and subsection names, and the monograph text. id and subsectionId have setters but
 * no getters, so only code in this package, through the package-private fields, can read them
 * back.
 */
package com.torleno.pediatrics.db;

/**
 * One monograph subsection of a drug.
 */
public class DrugDetail {
  long id;
  long subsectionId;
  long sectionId;
  String sectionName;
  String subsectionName;
  String monograph;

  public void setId(long id) {
    this.id = id;
  }

  public void setSubsectionId(long subsectionId) {
    this.subsectionId = subsectionId;
  }

  public long getSectionId() {
    return sectionId;
  }

  public void setSectionId(long sectionId) {
    this.sectionId = sectionId;
  }

  public String getSectionName() {
    return sectionName;
  }

  public void setSectionName(String sectionName) {
    this.sectionName = sectionName;
  }

  public String getSubsectionName() {
    return subsectionName;
  }

  public void setSubsectionName(String subsectionName) {
    this.subsectionName = subsectionName;
  }

  public String getMonograph() {
    return monograph;
  }

  public void setMonograph(String monograph) {
    this.monograph = monograph;
  }
}
