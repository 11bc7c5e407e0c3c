-- Stand-in for the host platform's tables that the project's SQL names, made in every route's database.
create table t_botp_log (
    fid bigint primary key,
    fstarttime timestamp,
    flogtype varchar(1),
    fttableid bigint default 0,
    fparentid bigint default 0
);

create table t_meta_formdesign (
    fid varchar(36) primary key,
    fnumber varchar(100),
    fmodeltype varchar(50),
    fentityid varchar(36),
    ftype varchar(1) default '0'
);

create table t_meta_formdesign_l (
    fid varchar(36),
    flocaleid varchar(10),
    fname varchar(200)
);

create table t_meta_entitydesign (
    fid varchar(36) primary key,
    fnumber varchar(100)
);

alter table t_meta_entitydesign add column fmasterid varchar(36);
create table T_BOTP_WriteBackRule (
    fid varchar(36) primary key,
    fcuststatus varchar(1)
);
create table T_BOTP_WriteBackRule_S (
    fid varchar(36) primary key,
    fcuststatus varchar(1)
);
