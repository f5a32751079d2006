package com.rennero.raymedi.common.trans.client;

/**
 * Validation hooks a grid calls on entry, deletion and row checks.
 */
public interface GridValidatorInterface {
	
	public boolean validate(String param, int noOfRows, int validateCol, String suffix);
	
	public void validateDelete(String param, int row, int col);
	
	public boolean validateCurrentRow(String validate, int noOfRows, int col);
	
	public void enterCell(String suffix, int row, int column);
	
	public boolean isEmptyRow(String param, int col);

}
