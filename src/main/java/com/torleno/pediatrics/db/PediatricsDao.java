package com.torleno.pediatrics.db;

import java.util.List;

/**
 * Reads of the pediatrics content: drugs, drug classes, monographs and enteral formulas.
 */
public interface PediatricsDao {

  /**
   * Fetch all drugs, ordered by name
   */
  public List<DrugSummaryInfo> fetchDrugSummary();

  /**
   * Fetch all enteral formulas, ordered by title
   */
  public List<DrugSummaryInfo> fetchFormulaSummary();

  /**
   * Fetch the drugs with the given ids, ordered by name
   */
  public List<DrugSummaryInfo> fetchDrugSummaryById(List<Long> ids);

  /**
   * Fetch the drug classes, each with its drug ids
   */
  public List<DrugClassSummaryInfo> fetchClassSummary();

  /**
   * Fetch the monograph subsections of one drug
   */
  public List<DrugDetail> fetchDrugDetail(long id);

  /**
   * Fetch the table rows of one formula
   */
  public List<FormulasDetali> fetchFormulaDetail(long id);
}
