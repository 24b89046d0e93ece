package ru.ifmo.hydro;

/**
 * View fed by Hydro: gear -1 is reverse and 0 is neutral. Status 3 selects neutral on the form.
 */
public interface HydroVisualizer {
	
	/**Установка тежущего числа оборотов
	 * 
	 * @param rotations
	 */
	public void setRotations(int rotations);
	
	
	/**Задание текущей передачи
	 * 
	 * @param gear
	 */
	public void setGear (int gear);
	
	
	/**Установка текущего состояния гидро
	 * 
	 * @param status
	 */
	public void setStatus (int status);
	
	
	/**
	 * @hidden
	 * Включение положения органов управления отображающее включенное состояние 
	 */
	public void switchOn();
	

}
