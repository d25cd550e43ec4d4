/*
 * Launches the JavaFX application and shows a 500 by 600 window titled "Hashcode Generator", whose
 * content is loaded from generator.fxml on the classpath.
 */
package br.com.zalmeto.generator;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class Main  extends Application{

	@Override
	public void start(Stage primaryStage) throws Exception {
		
		Parent root = FXMLLoader.load(getClass().getClassLoader().getResource("generator.fxml"));
		
		primaryStage.setTitle("Hashcode Generator");
		primaryStage.setScene(new Scene(root, 500, 600));
		primaryStage.show();
		
	}
	
	public static void main(String[] args) {
		launch(args);
	}

}
