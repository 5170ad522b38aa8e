/*
 * Holds one row of a formula's table as a mutable bean: title, section name, the per-calorie and
 * per-liter values, and a note. All values are kept as strings, so no numeric parsing or
 * formatting happens here. id and formulaId have setters but no getters, so outside this package
 * only the text fields can be read back.
 */
package com.torleno.pediatrics.db;

import java.io.Serializable;

/**
 * One section row of an enteral formula's table; the first row of a formula also carries its
 * product notes as HTML.
 */
public class FormulasDetali implements Serializable {
  long id;
  long formulaId;
  String title;
  String sectionName;
  String perCalValue;
  String perLiterValue;
  String note;

  public void setId(long id) {
    this.id = id;
  }

  public void setFormulaId(long formulaId) {
    this.formulaId = formulaId;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getSectionName() {
    return sectionName;
  }

  public void setSectionName(String sectionName) {
    this.sectionName = sectionName;
  }

  public String getPerCalValue() {
    return perCalValue;
  }

  public void setPerCalValue(String perCalValue) {
    this.perCalValue = perCalValue;
  }

  public String getPerLiterValue() {
    return perLiterValue;
  }

  public void setPerLiterValue(String perLiterValue) {
    this.perLiterValue = perLiterValue;
  }

  public String getNote() {
    return note;
  }

  public void setNote(String note) {
    this.note = note;
  }
}
