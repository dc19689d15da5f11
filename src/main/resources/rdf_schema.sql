-- The map database tables and columns that the Natural Guidance plug-in reads.
-- Lat/lon columns hold degrees x 100000 as integers.
create table rdf_asso (asso_id bigint primary key, asso_type varchar(10));
create table rdf_asso_natural_guidance (asso_id bigint primary key, direction varchar(1), visibility int,
	seasonal_dependency varchar(1), relative_distance int, calc_importance int);
create table rdf_feature_point (fp_id bigint primary key, link_id bigint, fp_type varchar(10), side varchar(1),
	lat int, lon int);
create table rdf_asso_feat_point (asso_id bigint, fp_id bigint);
create table rdf_asso_link (asso_id bigint, link_id bigint);
create table rdf_asso_poi (asso_id bigint, poi_id bigint);
create table rdf_asso_carto (asso_id bigint, carto_id bigint);
create table rdf_carto_face (carto_id bigint, face_id bigint);
create table rdf_face_link (face_id bigint);
create table rdf_carto_link (carto_id bigint, link_id bigint);
create table rdf_asso_building (asso_id bigint, building_id bigint);
create table rdf_building_face (building_id bigint, face_id bigint);
create table rdf_asso_cf (asso_id bigint, cf_id bigint);
create table rdf_cf (cf_id bigint primary key, cf_type varchar(1));
create table rdf_cf_building (cf_id bigint, building_id bigint);
create table rdf_asso_names (asso_id bigint, name_id bigint);
create table rdf_asso_name (name_id bigint primary key, name varchar(255), language_code varchar(3));
create table vce_asso_name (name_id bigint, phonetic_id bigint);
create table vce_phonetic_text (phonetic_id bigint primary key, phonetic_string varchar(255));
create table rdf_feature_point_names (fp_id bigint, name_id bigint);
create table rdf_feature_point_name (name_id bigint primary key, name varchar(255), language_code varchar(3));
create table vce_feature_point_name (name_id bigint, phonetic_id bigint);
create table rdf_feature_point_prep (fp_id bigint, preposition_code bigint);
create table rdf_meta_preposition (preposition_code bigint primary key, preposition varchar(60), position int,
	language_code varchar(3));
create table vce_meta_preposition (preposition_code bigint, phonetic_id bigint);
create table rdf_meta (table_name varchar(30), column_name varchar(30), attribute varchar(10),
	attr_description varchar(255));

-- The viewer's compiled display layers. geometry: "lat lon z" triples in degrees, comma separated.
create table rdfpl_natural_guidance (id bigint, sub_id bigint, name varchar(255), geometry varchar(4000));
create table rdfpl_road_link (id bigint, sub_id bigint, name varchar(255), geometry varchar(4000));
create table rdfpl_poi (id bigint, sub_id bigint, name varchar(255), geometry varchar(4000));
create table rdfpl_carto_polygon (id bigint, sub_id bigint, name varchar(255), geometry varchar(4000));
create table rdfpl_carto_line (id bigint, sub_id bigint, name varchar(255), geometry varchar(4000));
create table rdfpl_building (id bigint, sub_id bigint, name varchar(255), geometry varchar(4000));
