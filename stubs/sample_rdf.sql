-- A small sample map for the example start: a road 100 -> 101 -> 102 with a side road 103.
-- Association 1 (at the end of link 100) has a row in every table; association 2 (on link 101) has its
-- only other feature point on link 103; association 3 (on link 103) has no rdf_asso row.
insert into rdfpl_road_link values
	(100, 0, 'Main Street', '48.10000 11.50000 0, 48.10000 11.50200 0'),
	(101, 0, 'Main Street', '48.10000 11.50200 0, 48.10000 11.50400 0'),
	(102, 0, 'Church Lane', '48.10000 11.50400 0, 48.10200 11.50400 0'),
	(103, 0, 'Mill Road', '48.10000 11.50200 0, 48.09800 11.50200 0');
insert into rdfpl_natural_guidance values
	(1, 100, 'church', '48.10000 11.50190 0'),
	(2, 101, 'fountain', '48.10000 11.50390 0'),
	(3, 103, 'old mill', '48.09810 11.50200 0');
insert into rdfpl_poi values (7000, 0, 'Church Cafe', '48.10040 11.50310 0');
insert into rdfpl_carto_polygon values
	(300, 3000, 'Church Park', '48.10030 11.50250 0, 48.10080 11.50250 0, 48.10080 11.50290 0, 48.10030 11.50250 0');
insert into rdfpl_carto_line values (301, 3010, 'Mill Creek', '48.09900 11.50100 0, 48.10100 11.50150 0');
insert into rdfpl_building values
	(400, 0, 'St. Mary''s Church', '48.10020 11.50290 0, 48.10050 11.50290 0, 48.10050 11.50320 0, 48.10020 11.50290 0'),
	(410, 600, 'Parish Hall', '48.10060 11.50330 0, 48.10070 11.50330 0, 48.10070 11.50340 0, 48.10060 11.50330 0'),
	(411, 600, 'Rectory', '48.10080 11.50330 0, 48.10090 11.50330 0, 48.10090 11.50340 0, 48.10080 11.50330 0');

insert into rdf_meta values
	('RDF_ASSO', 'ASSO_TYPE', 'NG', 'Natural Guidance'),
	('RDF_FEATURE_POINT', 'FP_TYPE', 'GP', 'Guidance Point'),
	('RDF_FEATURE_POINT', 'FP_TYPE', 'OB', 'Object Point'),
	('RDF_FEATURE_POINT', 'FP_TYPE', 'RG', 'Route Guidance Point');
insert into rdf_asso values (1, 'NG'), (2, 'NG');
insert into rdf_asso_natural_guidance values (1, 'F', 1, 'N', 1, 80), (2, 'T', 2, 'Y', 2, 20);
insert into vce_phonetic_text values (900, 'seInt "mE@riz "tS3rtS'), (901, '"Aft@r'), (902, 'D@ "tS3rtS');
insert into rdf_asso_names values (1, 10), (1, 11);
insert into rdf_asso_name values (10, 'St. Mary''s Church', 'ENG'), (11, 'Marienkirche', 'GER');
insert into vce_asso_name values (10, 900);

insert into rdf_feature_point values
	(1000, 100, 'GP', 'R', 4810000, 1150190),
	(1001, 101, 'OB', 'L', 4810030, 1150300),
	(1002, 102, 'RG', 'R', 4810100, 1150400),
	(2000, 101, 'GP', 'L', 4810000, 1150390),
	(2001, 103, 'OB', 'R', 4809900, 1150210);
insert into rdf_asso_feat_point values (1, 1000), (1, 1001), (1, 1002), (2, 2000), (2, 2001);
insert into rdf_feature_point_names values (1001, 20);
insert into rdf_feature_point_name values (20, 'the church', 'ENG');
insert into vce_feature_point_name values (20, 902);
insert into rdf_feature_point_prep values (1001, 1);
insert into rdf_meta_preposition values (1, 'after', 2, 'ENG');
insert into vce_meta_preposition values (1, 901);

insert into rdf_asso_link values (1, 100), (1, 101);
insert into rdf_asso_poi values (1, 7000);
insert into rdf_asso_carto values (1, 300), (1, 301);
insert into rdf_carto_face values (300, 3000);
insert into rdf_face_link values (3000);
insert into rdf_carto_link values (301, 3010);
insert into rdf_asso_building values (1, 400);
insert into rdf_building_face values (400, 4000), (410, 4100), (411, 4110);
insert into rdf_asso_cf values (1, 600), (1, 601);
insert into rdf_cf values (600, 'G'), (601, 'I');
insert into rdf_cf_building values (600, 410), (600, 411);
