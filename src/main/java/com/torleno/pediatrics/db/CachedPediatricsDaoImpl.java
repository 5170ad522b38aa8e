package com.torleno.pediatrics.db;

import android.content.Context;

import com.torleno.commonandroid.db.ContentMetadataDao;
import com.torleno.commonandroid.db.CustomerTypeDao;

import java.util.List;

/**
 * Keeps the drug, formula and class lists after their first read; every other call goes to the
 * source DAO.
 */
public class CachedPediatricsDaoImpl implements PediatricsDao, CustomerTypeDao, ContentMetadataDao {
  PediatricsDaoImpl sourceDao;
  List<DrugSummaryInfo> drugSummary;
  List<DrugSummaryInfo> formulaSummary;
  List<DrugClassSummaryInfo> classSummary;

  public void setSourceDao(PediatricsDaoImpl sourceDao) {
    this.sourceDao = sourceDao;
  }

  @Override
  public List<DrugSummaryInfo> fetchDrugSummary() {
    if (drugSummary == null) {
      drugSummary = sourceDao.fetchDrugSummary();
    }
    return drugSummary;
  }

  @Override
  public List<DrugSummaryInfo> fetchFormulaSummary() {
    if (formulaSummary == null) {
      formulaSummary = sourceDao.fetchFormulaSummary();
    }
    return formulaSummary;
  }

  @Override
  public List<DrugClassSummaryInfo> fetchClassSummary() {
    if (classSummary == null) {
      classSummary = sourceDao.fetchClassSummary();
    }
    return classSummary;
  }

  @Override
  public List<DrugSummaryInfo> fetchDrugSummaryById(List<Long> ids) {
    return sourceDao.fetchDrugSummaryById(ids);
  }

  @Override
  public List<DrugDetail> fetchDrugDetail(long id) {
    return sourceDao.fetchDrugDetail(id);
  }

  @Override
  public List<FormulasDetali> fetchFormulaDetail(long id) {
    return sourceDao.fetchFormulaDetail(id);
  }

  @Override
  public void setContext(Context context) {
    sourceDao.setContext(context);
  }

  @Override
  public String fetchCustomerType() {
    return sourceDao.fetchCustomerType();
  }

  @Override
  public void persistCustomerType(String customerType) {
    sourceDao.persistCustomerType(customerType);
  }

  @Override
  public String getDbPathname() {
    return sourceDao.getDbPathname();
  }

  @Override
  public String fetchVersion() {
    return sourceDao.fetchVersion();
  }

  @Override
  public String fetchExpiration() {
    return sourceDao.fetchExpiration();
  }

  @Override
  public void persistExpiration(String expiration) {
    sourceDao.persistExpiration(expiration);
  }

  @Override
  public String fetchLastUpdate() {
    return sourceDao.fetchLastUpdate();
  }

  @Override
  public void persistLastUpdate(String lastUpdate) {
    sourceDao.persistLastUpdate(lastUpdate);
  }

  @Override
  public List<String> fetchWhatsNewAdded() {
    return sourceDao.fetchWhatsNewAdded();
  }

  @Override
  public List<String> fetchWhatsNewDeleted() {
    return sourceDao.fetchWhatsNewDeleted();
  }
}
