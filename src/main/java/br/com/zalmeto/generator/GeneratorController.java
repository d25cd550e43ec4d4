/*
 * Drives the generator window. On startup it fills the input area with a sample JSON item, and its
 * button handler compacts that JSON and shows the token CryptoUtil.encrypt builds for it. The
 * signing key is read once from the sign.key system property when the controller is created, with
 * a default when the property is unset.
 */
package br.com.zalmeto.generator;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;

import org.apache.commons.lang.StringUtils;

public class GeneratorController implements Initializable {

	@FXML
	Button btnGenerate;

	@FXML
	TextArea txtJsonItemHashCode;

	@FXML
	TextArea txtHashCode;
	
	private CryptoUtil cryptoUtil = new CryptoUtil(System.getProperty("sign.key", "SIGN_KEY_PLACEHOLDER"));
	

	@Override
	public void initialize(URL location, ResourceBundle resources) {

		txtHashCode.setWrapText(true);
		txtJsonItemHashCode.setText("{\n" + 
				"   \"productCode\":200002,\n" + 
				"   \"sku\":\"MPME-2002861-PRE-100006-0000301\",\n" + 
				"   \"price\":{\n" + 
				"      \"ranges\":[\n" + 
				"         {\n" + 
				"            \"rangeStart\":1,\n" + 
				"            \"rangeEnd\":null,\n" + 
				"            \"priceValue\":280.0\n" + 
				"         }\n" + 
				"      ]\n" + 
				"   }\n" + 
				"}");

		btnGenerate.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// Blank input only warns and leaves the previous output untouched.
				if (StringUtils.isBlank(txtJsonItemHashCode.getText())) {
					Alert alert = new Alert(Alert.AlertType.WARNING);
					alert.setTitle("Warning");
					alert.setContentText("Json is required!!");
					alert.showAndWait();

				} else {

					// Whitespace is removed only where an even number of quotes follows, that is
					// outside JSON strings, so layout changes don't alter the digest input but
					// spaces inside values are kept.
					try {

						// Removing spaces
						String json = txtJsonItemHashCode.getText().replaceAll("\t", "").replaceAll("\n", "")
								.replaceAll("\\s+(?=([^\"]*\"[^\"]*\")*[^\"]*$)", "");
						
						// Each click stamps the current second, so repeated clicks on the same
						// JSON give different tokens.
						txtHashCode.setText(cryptoUtil.encrypt(json));

					} catch (Exception e) {

						Alert alert = new Alert(Alert.AlertType.ERROR);
						alert.setTitle("Error");
						alert.setHeaderText("Error to generate hash code");
						alert.setContentText("Error: " + e.getMessage());
						alert.showAndWait();

					}

				}

			}
		});

	}

}
