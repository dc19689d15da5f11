/*
 * Builds the plugin window that Controller registers under "RDF Content". It is a single-column
 * grid pinned to the top, holding a layer status note, usage text, a button that asks the RDF
 * Display plugin to show and highlight the natural guidance layer, and two checkboxes. The
 * feature-point box and the model flag are kept in step through Controller.showFeaturePoint, which
 * also ticks or unticks the box itself. The signs box forwards its state to the road-sign plugin.
 */
package com.velvorix.natural_guidance;

import com.velvorix.rdf_psf_lite.layer_tile_loader.LayerTileLoaderMapDisplay;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * This panel displays the natural guidance layer status and controls.
 * 
 * <br> 
 * Plugin exceptions will be handled by Controller
 *         (Controller#exception(Throwable))
 * 
 */
public class DisplayPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public JCheckBox showFeaturePointChkBox;

	private Controller controller;

	private Model model;

	private JCheckBox showNaturalGuidSignSignalsChkBox;

	/**
	 * Creates a new panel for displaying natural guidance information
	 * 
	 * @param pluginController
	 *            The plugin controller.
	 * @param mapModel
	 *            The plugin model.
	 */
	public DisplayPanel(final Controller pluginController, Model mapModel) {

		this.controller = pluginController;
		this.model = mapModel;

		JPanel dataPanel = new JPanel();

		dataPanel.setLayout(new GridLayout(0, 1));

		// A missing layer and an uncompiled one get the same note; only a compiled layer reaches
		// the empty check, which adds a second note.
		if (model.naturalGuidanceLayer == null || !model.naturalGuidanceLayer.compiled) {
			dataPanel.add(new JLabel(
					"Natural Guidance layer not yet compiled. Please compile it."));
		} else {
			if (model.naturalGuidanceLayer.empty) {
				dataPanel
						.add(new JLabel(
								"Natural Guidance layer empty. Please check filepath and recompile."));
			}
		}
		dataPanel
				.add(new JLabel(
						"<html>Switch on the layer -> Split points (end of the origin link) are marked blue<br/>"
								+ "Click on a blue point to highlight the guidance on the map, and get details in the log window.</html>"));

		JButton b = new JButton("Show/Hide Natural Guidance Layer");
		b.setToolTipText("Opens Display Layers window, highlights the Natural Guidance Layer layer");
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					pluginController.rdfDisplayPlugin
							.undockWindowAndHighlightLayers(new LayerTileLoaderMapDisplay[] { model.naturalGuidanceLayer });
				} catch (Exception e1) {
					// Any exception from the RDF Display plugin is logged here and then passed to
					// Controller.exception, which logs it and shows an error box.
					Logger.getLogger(DisplayPanel.this.getClass())
							.error(e1.getLocalizedMessage(), e1);
					pluginController.exception(e1);
				}

			}
		});
		dataPanel.add(b);

		showFeaturePointChkBox = new JCheckBox(
				"Display selected Natural Guidance location", false);
		showFeaturePointChkBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Ticking the box needs a selected association, and one exists only after a split
				// point was clicked; without it a message is shown and the box is unticked again.
				// Every other case goes to Controller.showFeaturePoint, which sets the model flag
				// and redraws.
				if (showFeaturePointChkBox.isSelected()
						&& controller.model.selectedAssociation == null) {
					controller.showMessageBox(
							"No Natural Guidance loaction selected", null);
					showFeaturePointChkBox.setSelected(false);
				} else {
					controller.showFeaturePoint(showFeaturePointChkBox
							.isSelected());
				}
			}
		});
		// Container.add returns the component it was given, so the checkbox itself becomes the
		// grid row added to dataPanel.
		dataPanel.add(new JPanel().add(showFeaturePointChkBox));

		showNaturalGuidSignSignalsChkBox = new JCheckBox(
				"Show Natural Guidance signs/signals", false);
		showNaturalGuidSignSignalsChkBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Controller.init2 checks for the Road Signs and Signals plugin before it builds
				// this panel, so the field is set by the time a click arrives.
				controller.roadSignSignalPluginGUI.showNaturalGuidSignSignals(showNaturalGuidSignSignalsChkBox.isSelected());
			}
		});
		dataPanel.add(new JPanel().add(showNaturalGuidSignSignalsChkBox));

		this.setLayout(new BorderLayout());

		this.add(dataPanel, BorderLayout.NORTH);
	}
}
