/*
 * Runs a signature-capture dialog that can step through up to three screens: picking a
 * terms-and-conditions set, reading the chosen terms in a WebView, and drawing a signature.
 * onViewCreated reads the arguments and the stored terms JSON to pick the first screen. switchMode
 * sets which views are visible, and onClick moves currentMode on one step per OK press. On the
 * last OK, processSignature builds a timestamped filename and processBitmap saves the image, with
 * the terms stacked above it when terms were shown. The filename then goes back through the dialog
 * listener, and when an xref is present the picture is also submitted to the server.
 */
package com.belretix.mobile.features.dialog;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.belretix.mobile.R;
import com.belretix.mobile.data.MobilePakDb;
import com.belretix.mobile.features.workflow.WorkflowFlag;
import com.belretix.mobile.services.network.PacketBuilder;
import com.belretix.mobile.utils.MobilePakTools;
import com.belretix.mobile.widget.DrawingView;
import com.belretix.values.XREF;
import com.belretix.values.mobile.request.MobilePakRequest;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignatureDialogFragment extends BaseDialogFragment implements View.OnClickListener
{
	private final MobilePakDb dbHelper = MobilePakDb.getInstance();
	private WebView						termsWebView;
	private DrawingView					drawingView;
	private JSONArray					termsJsonArray;
	private Spinner						termsSpinner;
	private TextView					nameText;
	private EditText					signatureNameEdit;
	private Button						okButton;
	private Button						clearButton;
	/**
	 * Set by processSignature and returned to the listener under "signame".
	 */
	private String						filename;
	private XREF 						xref;
	/**
	 * Index into termsJsonArray of the terms shown to the user. -1 means no terms were shown,
	 * which skips both the terms image stacking and the workflow flag update.
	 */
	private int							selectedTermsAndConditions = -1;
	/**
	 * Copied unchanged into the result bundle.
	 */
	private boolean						fromCompleteButton = false;
	/**
	 * The screen being shown. onClick reads it to decide what OK does, so switchMode must have set
	 * it before OK can be pressed.
	 */
	private SignatureMode				currentMode;

	/**
	 * The screens in walk order: DROPDOWN leads to TERMS, and TERMS leads to SIGNATURE.
	 */
	public enum SignatureMode
	{
		DROPDOWN,
		TERMS,
		SIGNATURE,
	}

	/**
	 * Factory for the full flow. An empty xref string makes onViewCreated dismiss the dialog at
	 * once.
	 */
	public static SignatureDialogFragment newInstance(String xref, boolean fromCompleteButton)
	{
		SignatureDialogFragment frag = new SignatureDialogFragment();
		Bundle args = new Bundle();
		args.putString("xref", xref);
		args.putBoolean("fromCompleteButton", fromCompleteButton);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Factory that starts straight at the given screen and skips the stored-terms lookup. No xref
	 * is set, so the signature is saved locally but no picture request is sent.
	 */
	public static SignatureDialogFragment newInstance(SignatureMode mode)
	{
		SignatureDialogFragment frag = new SignatureDialogFragment();
		Bundle args = new Bundle();
		args.putString("signatureMode", mode.toString());
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle state)
	{
		// Makes WebViews draw their whole document rather than only the visible part, so
		// processBitmap can render the full terms into the image. It has to run before the
		// layout's WebView is created.
		WebView.enableSlowWholeDocumentDraw();
		return inflater.inflate(R.layout.dialog_signature, container);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle state)
	{
		setTitle(R.string.titleSignatureCapture);
		setCancellableOnTouchOutside(false);

		Bundle args = getArguments();
		if (args != null)
		{
			if (args.containsKey("xref"))
			{
				String xref = args.getString("xref", "");

				if (xref.isEmpty())
				{
					dismiss(true);
					return;
				}

				this.xref = new XREF(xref);
			}
			if (args.containsKey("fromCompleteButton")) fromCompleteButton = args.getBoolean("fromCompleteButton");
			// valueOf needs the exact constant name, which newInstance(SignatureMode) stores
			// through toString.
			if (args.containsKey("signatureMode")) currentMode = SignatureMode.valueOf(args.getString("signatureMode"));
		}

		// Init Views
		termsWebView 			= view.findViewById(R.id.webview_terms);
		drawingView 			= view.findViewById(R.id.drawing_view);
		termsSpinner			= view.findViewById(R.id.spinner_terms);
		nameText				= view.findViewById(R.id.text_name);
		signatureNameEdit		= view.findViewById(R.id.edit_signature_name);
		okButton 				= view.findViewById(R.id.button_ok);
		clearButton 			= view.findViewById(R.id.button_clear);
		okButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		view.findViewById(R.id.button_cancel).setOnClickListener(this);

		// An explicit mode skips loading the terms, so termsJsonArray stays null.
		if (currentMode != null)
		{
			switchMode(currentMode);
			return;
		}

		// The template's terms, else those of the company's master data
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		// The default SharedPreferences entry wins. The database preference is only the fallback
		// default value.
		String termsAndConditionsJsonString = sp.getString("terms_and_conditions", dbHelper.getPreference(requireContext().getContentResolver(), "terms_and_conditions", null));

		if(termsAndConditionsJsonString == null)
		{
			// No terms stored, skip straight to signature
			switchMode(SignatureMode.SIGNATURE);
			return;
		}

		try
		{
			// Init json array
			termsJsonArray = new JSONArray(termsAndConditionsJsonString);
			JSONObject tmp;

			// Remove any invalid term objects
			for(int i=0; i<termsJsonArray.length(); )
			{
				tmp = termsJsonArray.getJSONObject(i);
				if(tmp.optString("name").isEmpty() && tmp.optString("description").isEmpty())
					termsJsonArray.remove(i);
				else
					i++;
			}

			if(termsJsonArray.length() == 0)
				switchMode(SignatureMode.SIGNATURE);
			else if(termsJsonArray.length() == 1)
			{
				// If we only have one set of terms, just show them
				selectedTermsAndConditions = 0;
				// getString throws if "terms" is missing, and the catch below then drops to
				// signature-only mode. The breaks pad the rendered terms above and below.
				String data = "<br>" + termsJsonArray.getJSONObject(0).getString("terms") + "<br><br><br>";
				termsWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
				switchMode(SignatureMode.TERMS);
			}
			else
			{
				// Otherwise populate the drop down
				List<String> termsTitleList = new ArrayList<>();
				for(int i=0; i<termsJsonArray.length(); i++)
				{
					JSONObject jo = termsJsonArray.getJSONObject(i);
					// Titles are added in array order, so a spinner position is also the array
					// index used on OK.
					termsTitleList.add(jo.optString("name") + " - " + jo.optString("shortDescription"));
				}

				ArrayAdapter<String> termsSpinnerAdapter = new ArrayAdapter<>(requireContext(), R.layout.item_spinner_dialog, termsTitleList);
				termsSpinner.setAdapter(termsSpinnerAdapter);
				switchMode(SignatureMode.DROPDOWN);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// Malformed JSON shows only the signature screen, and -1 keeps the terms out of the
			// saved image.
			selectedTermsAndConditions = -1;
			switchMode(SignatureMode.SIGNATURE);
		}
	}

	@Override
	public void onClick(View v)
	{
		final int id = v.getId();

		if (id == R.id.button_clear)
		{
			drawingView.clearCanvas();
		}
		else if (id == R.id.button_cancel)
		{
			dismiss(true);
		}
		else if (id == R.id.button_ok)
		{
			switch (currentMode)
			{
				case DROPDOWN:
				{
					try
					{
						// Works as an array index because the spinner titles were built in the
						// same order as termsJsonArray.
						selectedTermsAndConditions = termsSpinner.getSelectedItemPosition();
						String data = "<br>" + termsJsonArray.getJSONObject(selectedTermsAndConditions).getString("terms") + "<br><br><br>";
						termsWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
						switchMode(SignatureMode.TERMS);
					}
					catch (JSONException e)
					{
						// On a JSON failure the mode is left unchanged, so the dropdown stays on
						// screen.
						e.printStackTrace();
					}

					break;
				}

				case TERMS:
				{
					switchMode(SignatureMode.SIGNATURE);
					break;
				}

				case SIGNATURE:
				{
					// Must run before the bundle is built because it assigns filename.
					processSignature();
					Bundle bundle = new Bundle();
					bundle.putString("signame", filename);
					bundle.putBoolean("fromCompleteButton", fromCompleteButton);
					listener.onDialogResult("dialogSignature", bundle);
					dismiss();
					break;
				}
			}
		}
	}

	/**
	 * Hides every optional view and resets the OK label, then shows only what the new mode needs,
	 * so no view is left over from the previous screen. OK reads "next" on the first two screens
	 * and "OK" on the signature screen.
	 */
	private void switchMode(@NonNull SignatureMode mode)
	{
		currentMode				= mode;

		termsSpinner.setVisibility(View.GONE);
		termsWebView.setVisibility(View.GONE);
		drawingView.setVisibility(View.GONE);
		nameText.setVisibility(View.GONE);
		signatureNameEdit.setVisibility(View.GONE);
		clearButton.setVisibility(View.GONE);
		okButton.setText(R.string.OK);

		switch (currentMode)
		{
			case DROPDOWN:
			{
				termsSpinner.setVisibility(View.VISIBLE);
				okButton.setText(R.string.next);
				break;
			}

			case TERMS:
			{
				termsWebView.setVisibility(View.VISIBLE);
				okButton.setText(R.string.next);
				break;
			}

			case SIGNATURE:
			{
				drawingView.setVisibility(View.VISIBLE);
				nameText.setVisibility(View.VISIBLE);
				signatureNameEdit.setVisibility(View.VISIBLE);
				clearButton.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Generates the bitmap file for the signature snapshot, and messages it to the server.
	 */
	private void processSignature()
	{
		// Set before processBitmap takes its snapshot of the view.
		drawingView.setBackgroundColor(Color.WHITE);
		DateTime time = new DateTime();

		// Get file name
		if(xref != null)
			filename = "SIG_" + xref.toString().replaceAll("[^a-zA-Z0-9]", "") + PacketBuilder.format_CYMD.print(time) + PacketBuilder.format_HMS.print(time);
		else
			filename = "SIG_" + PacketBuilder.format_CYMD.print(time) + PacketBuilder.format_HMS.print(time);

		// Process and save the signature
		processBitmap(filename);

		// If there is an XREF, message the signature to the server
		if(xref != null)
		{
			final ContentResolver cr = requireActivity().getContentResolver();

			// Message the server
			MobilePakRequest request = PacketBuilder.createPicture(requireContext(), dbHelper.getSession(requireContext()), xref, filename);
			MobilePakTools.submitNetworkRequest(cr, dbHelper, request);

			// Set the workflow flag as complete if we have accepted the terms and conditions
			if(selectedTermsAndConditions != -1)
				dbHelper.setWorkflowFlagComplete(cr, xref, WorkflowFlag.Flag.TERMS_AND_CONDITIONS);
		}
	}

	/**
	 * Snapshots the drawing view and saves a raw copy with an "OG_" prefix. It then stamps the
	 * xref and the typed name onto the image when an xref exists, and stacks the rendered terms
	 * above it when terms were shown. Finally it whitens the background unless transparency is
	 * enabled, saves the result under filename and adds metadata.
	 */
	private void processBitmap(String filename)
	{
		SharedPreferences sp 	= PreferenceManager.getDefaultSharedPreferences(getContext());
		drawingView.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(drawingView.getDrawingCache());

		// Save the original picture
		MobilePakTools.saveImage(requireContext(), bitmap, "OG_" + filename, 50);

		// Add Data to bitmap
		Bitmap dataBitmap = bitmap;
		if(xref != null)
			dataBitmap = MobilePakTools.addBitmapData(requireContext(), bitmap, xref, signatureNameEdit.getText().toString());

		if(selectedTermsAndConditions != -1)
		{
			// Get the rendered size of the webview
			termsWebView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			termsWebView.layout(0, 0, termsWebView.getMeasuredWidth(), termsWebView.getMeasuredHeight());

			// Add the webview to the signature bitmap so we can see what terms and condition were accepted
			Bitmap finalBitmap = Bitmap.createBitmap(termsWebView.getWidth(), termsWebView.getMeasuredHeight() + dataBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas combine = new Canvas(finalBitmap);
			termsWebView.draw(combine);
			combine.drawBitmap(bitmap, 0, termsWebView.getMeasuredHeight(), null);

			// First we save the original image with webview above + signature (pre-transparent-background trimmer)
			MobilePakTools.saveImage(requireContext(), finalBitmap, "OG_" + filename, 50);

			// Finally combine it with the data bitmap from the signature canvas
			combine.drawBitmap(dataBitmap, 0, termsWebView.getMeasuredHeight(), null);
			dataBitmap = finalBitmap;
		}

		String imagePath;

		// If 'Signature Transparency' toggle is off we fill the transparent background with white
		if(!sp.getBoolean("signature_transparency", false))
		{
			// If the first pixel or the last pixel is transparent, we convert all the transparent
			// pixels to white pixels to get rid of the background
			if(dataBitmap.getPixel(0, 0) == Color.TRANSPARENT || dataBitmap.getPixel(dataBitmap.getWidth() - 1, dataBitmap.getHeight() - 1) == Color.TRANSPARENT)
			{
				for(int i=0; i<dataBitmap.getWidth(); i++)
				{
					for(int j=0; j<dataBitmap.getHeight(); j++)
					{
						if(dataBitmap.getPixel(i, j) == Color.TRANSPARENT)
							dataBitmap.setPixel(i, j, Color.WHITE);
					}
				}
			}

			imagePath = MobilePakTools.saveImage(requireContext(), dataBitmap, filename, 50);
		}
		else
		{
			imagePath = MobilePakTools.saveImage(requireContext(), dataBitmap, filename, 70);
		}

		// Uses the path returned by whichever save branch ran.
		MobilePakTools.addImageMetadata(requireContext(), imagePath);
	}
}
