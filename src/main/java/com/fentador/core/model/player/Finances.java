package com.fentador.core.model.player;

/**
 * An entity's money over a turn's income: what it had, what came in and went out, and the total.
 */
public class Finances {

	/** The money before the turn's income. */
	private long treasury;
	/** Tax on the people and production of the economy. */
	private long incomeTax;
	/** Tribute from vassals. */
	private long incomeVassal;
	/** Spending on economy and military. */
	private long expenseInvestments;
	/** Upkeep of the troops. */
	private long expenseUpkeep;
	/** Tribute to the overlords. */
	private long expenseVassal;
	/** The money after: treasury plus income less expenses. */
	private long total;

	public long getTreasury() {
		return treasury;
	}

	public void setTreasury(long treasury) {
		this.treasury = treasury;
	}

	public long getIncomeTax() {
		return incomeTax;
	}

	public void setIncomeTax(long incomeTax) {
		this.incomeTax = incomeTax;
	}

	public long getIncomeVassal() {
		return incomeVassal;
	}

	public void setIncomeVassal(long incomeVassal) {
		this.incomeVassal = incomeVassal;
	}

	public long getExpenseInvestments() {
		return expenseInvestments;
	}

	public void setExpenseInvestments(long expenseInvestments) {
		this.expenseInvestments = expenseInvestments;
	}

	public long getExpenseUpkeep() {
		return expenseUpkeep;
	}

	public void setExpenseUpkeep(long expenseUpkeep) {
		this.expenseUpkeep = expenseUpkeep;
	}

	public long getExpenseVassal() {
		return expenseVassal;
	}

	public void setExpenseVassal(long expenseVassal) {
		this.expenseVassal = expenseVassal;
	}

	/**
	 * The total is stored as set and is never derived here. For example, treasury 100, tax 50,
	 * vassal income 10, investments 20, upkeep 15 and vassal tribute 5 give 120.
	 */
	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

}
