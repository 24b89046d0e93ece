package ru.ifmo.hydro;

/**
 * Control operations of the model; neutral is switched only through Hydro itself.
 */
public interface HydroHandle {

	/**Остановить гидро
	 */
	public void stop();
	
	
	/**Запустить гидро
	 */
	public void start();
	
	
	/**Нажать на газ
	 */
	public void gasPedalPressed();
	
	
	/**Отпустить газ
	 */
	public void gasPedalReleased();
	
	
	/**Включить передачу вперед
	 */
	public void switchToForward();
	
	
	/**Включить задний ход
	 */
	public void switchToBackward();
	
	
}
